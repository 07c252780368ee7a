/*
 * Exposes the playing, volume and muted LiveData of the PlayerRepository singleton, so every
 * holder of that repository sees the same values. The setters post into those same repository
 * fields, so they can be called from any thread. A TimedMutable first-load flag is also kept, and
 * can be replaced.
 */
package com.eltaza.schoenerfernsehen3.database.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.AnyThread;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.eltaza.schoenerfernsehen3.database.repository.PlayerRepository;
import com.eltaza.schoenerfernsehen3.utils.TimedMutable;

import java.util.concurrent.TimeUnit;

public final class PlayerViewModel extends AndroidViewModel {

    public final PlayerRepository playerRepository;

    public final LiveData<Boolean> playing;
    public final LiveData<Integer> volume;
    public final LiveData<Boolean> muted;

    public TimedMutable<Boolean> isFirstLoad;

    public PlayerViewModel(Application application) {
        super(application);
        // The repository comes from its companion getInstance, so this is shared state, not
        // per-ViewModel state.
        playerRepository = PlayerRepository.Companion.getInstance(application.getApplicationContext());

        // Created with initial value true, a one-second period and a Handler on the main looper.
        isFirstLoad = new TimedMutable<>(true, 1L, TimeUnit.SECONDS, new Handler(Looper.getMainLooper()));

        // These fields refer to the repository's own LiveData objects, so observing them is
        // observing the repository.
        playing = playerRepository.playing;
        volume = playerRepository.volume;
        muted = playerRepository.muted;
    }

    public final String generateHash(String str, String data, long time) {
        // Passes all three arguments unchanged to the repository's api object.
        return playerRepository.api.generateHash(str, data, time);
    }

    @AnyThread
    public final LiveData<Boolean> playing() {
        return playing;
    }

    @AnyThread
    public final void playing(boolean playing) {
        // postValue applies the change later on the main thread; if several posts arrive before it
        // runs, observers see only the last value.
        playerRepository.playing.postValue(playing);
    }

    @AnyThread
    public final LiveData<Integer> volume() {
        return volume;
    }

    @AnyThread
    public final void volume(int volume) {
        playerRepository.volume.postValue(volume);
    }

    @AnyThread
    public final LiveData<Boolean> muted() {
        return muted;
    }

    @AnyThread
    public final void muted(boolean muted) {
        playerRepository.muted.postValue(muted);
    }

    public final TimedMutable<Boolean> isFirstLoad() {
        return isFirstLoad;
    }

    public final void setFirstLoad(TimedMutable<Boolean> isFirstLoad) {
        // Only the reference is replaced; anyone already holding the earlier instance keeps
        // observing that one.
        this.isFirstLoad = isFirstLoad;
    }

}
