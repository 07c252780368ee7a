package dae.gdprconsent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dae.gdprconsent.ConsentRequest;
import dae.gdprconsent.R;

/**
 * Holds the views of R.layout.fragment_gdpr_consent and the ConsentRequest they show. The concrete
 * subclass fills the fields and pushes the request values into the views.
 */
@SuppressWarnings("all")
public abstract class FragmentGdprConsentBinding extends ViewDataBinding {

    /**
     * The category.
     */
    @NonNull
    public final TextView category;

    /**
     * The consent.
     */
    @NonNull
    public final SwitchCompat consent;

    /**
     * The consent card.
     */
    @NonNull
    public final CardView consentCard;

    /**
     * The consent label.
     */
    @NonNull
    public final TextView consentLabel;

    /**
     * The content scroll.
     */
    @NonNull
    public final ScrollView contentScroll;

    /**
     * The more info.
     */
    @NonNull
    public final TextView moreInfo;

    /**
     * The more information button.
     */
    @NonNull
    public final Button moreInformationButton;

    /**
     * The more information card.
     */
    @NonNull
    public final CardView moreInformationCard;

    /**
     * The required.
     */
    @NonNull
    public final TextView required;

    /**
     * The status.
     */
    @NonNull
    public final ImageView status;

    /**
     * The title.
     */
    @NonNull
    public final TextView title;

    /**
     * The to top button.
     */
    @NonNull
    public final FloatingActionButton toTop;

    /**
     * The what explanation.
     */
    @NonNull
    public final TextView what;

    /**
     * The what card.
     */
    @NonNull
    public final CardView whatCard;

    /**
     * The why needed card.
     */
    @NonNull
    public final CardView whyNeededCard;

    /**
     * Set this only through setRequest, which also marks the binding dirty. Assigning the field
     * directly schedules no rebind, so the views keep showing the old values.
     */
    @Bindable
    public ConsentRequest mRequest;

    /**
     * Instantiates a new fragment gdpr consent binding.
     *
     * @param bindingComponent the binding component
     * @param root             the root
     * @param localFieldCount  the local field count
     * @param category         the category
     * @param consent          the consent
     * @param consentCard      the consent card
     * @param consentLabel     the consent label
     * @param contentScroll    the content scroll
     * @param moreInfo         the more info
     * @param moreInformationButton the more information button
     * @param moreInformationCard the more information card
     * @param required         the required
     * @param status           the status
     * @param title            the title
     * @param toTop            the to top
     * @param what             the what
     * @param whatCard         the what card
     * @param whyNeededCard    the why needed card
     */
    public FragmentGdprConsentBinding(Object bindingComponent, View root, int localFieldCount
            , TextView category
            , SwitchCompat consent
            , CardView consentCard
            , TextView consentLabel
            , ScrollView contentScroll
            , TextView moreInfo
            , Button moreInformationButton
            , CardView moreInformationCard
            , TextView required
            , ImageView status
            , TextView title
            , FloatingActionButton toTop
            , TextView what
            , CardView whatCard
            , CardView whyNeededCard
    ) {
        // The subclass passes these views by position from its bindings array. Swapping two
        // arguments of the same type, such as two TextViews, still compiles but binds the wrong
        // view.
        super(bindingComponent, root, localFieldCount);
        this.category = category;
        this.consent = consent;
        this.consentCard = consentCard;
        this.consentLabel = consentLabel;
        this.contentScroll = contentScroll;
        this.moreInfo = moreInfo;
        this.moreInformationButton = moreInformationButton;
        this.moreInformationCard = moreInformationCard;
        this.required = required;
        this.status = status;
        this.title = title;
        this.toTop = toTop;
        this.what = what;
        this.whatCard = whatCard;
        this.whyNeededCard = whyNeededCard;
    }

    /**
     * Bind fragment gdpr consent binding.
     *
     * @param view the view
     * @return the fragment gdpr consent binding
     */
    public static FragmentGdprConsentBinding bind(@NonNull View view) {
        // Uses the component set globally through DataBindingUtil. That is null when none was set.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflate fragment gdpr consent binding.
     *
     * @param inflater the inflater
     * @return the fragment gdpr consent binding
     */
    @NonNull
    public static FragmentGdprConsentBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is not attached and its XML layout parameters are not
        // resolved against a container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Gets the request.
     *
     * @return the request
     */
    @Nullable
    public ConsentRequest getRequest() {
        // Null until setRequest is called with a request, and null again after setRequest(null).
        return mRequest;
    }

    /**
     * Bind fragment gdpr consent binding.
     *
     * @param view              the view
     * @param bindingComponent  the binding component
     * @return the fragment gdpr consent binding
     */
    @Deprecated
    public static FragmentGdprConsentBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view must be the root of fragment_gdpr_consent. The layout id tells data binding
        // which binding class to create.
        return ViewDataBinding.<FragmentGdprConsentBinding>bind(bindingComponent, view, R.layout.fragment_gdpr_consent);
    }

    /**
     * Inflate fragment gdpr consent binding.
     *
     * @param inflater          the inflater
     * @param root              the root
     * @param attachToRoot      the attach to root
     * @return the fragment gdpr consent binding
     */
    @NonNull
    public static FragmentGdprConsentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true the inflated layout is added to root straight away.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflate fragment gdpr consent binding.
     *
     * @param inflater          the inflater
     * @param root              the root
     * @param attachToRoot      the attach to root
     * @param bindingComponent  the binding component
     * @return the fragment gdpr consent binding
     */
    @Deprecated
    @NonNull
    public static FragmentGdprConsentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<FragmentGdprConsentBinding>inflateInternal(inflater, R.layout.fragment_gdpr_consent, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflate fragment gdpr consent binding.
     *
     * @param inflater         the inflater
     * @param bindingComponent the binding component
     * @return the fragment gdpr consent binding
     */
    @Deprecated
    @NonNull
    public static FragmentGdprConsentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Behaves like the three-argument form with a null parent and no attaching.
        return ViewDataBinding.<FragmentGdprConsentBinding>inflateInternal(inflater, R.layout.fragment_gdpr_consent, null, false, bindingComponent);
    }

    /**
     * Sets the request.
     *
     * @param request the new request
     */
    public abstract void setRequest(@Nullable ConsentRequest request);
}
