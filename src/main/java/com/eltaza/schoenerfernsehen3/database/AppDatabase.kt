/*
 * Builds and holds the app's Room database and upgrades older files through the chained migrations
 * 1→3, 3→4, 4→5 and 5→6. Each migration swallows failures from statements that add a table, index
 * or column that may already exist. The 1→3 migration and the fresh-create callback both move a
 * login stored in preferences into the user table. The companion keeps one shared instance. The
 * LiveData flag tells observers when building has finished.
 */
package com.eltaza.schoenerfernsehen3.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.eltaza.schoenerfernsehen3.utils.PrefUtils
import com.eltaza.schoenerfernsehen3.utils.Utils
import java.util.Locale

class AppDatabase private constructor(context: Context) {

	/**
	 * The flag is set to false and then true inside init. Because postValue hands values to the
	 * main thread, an observer may see only the latest value. True means build() has returned, not
	 * that Room has opened or migrated the file, which it does on first access.
	 */
	val isDatabaseCreated = MutableLiveData<Boolean>()
	@JvmField val database: BaseDatabase

	init {
		isDatabaseCreated.postValue(false)
		// Room runs the matching migrations in sequence, so a file at version 1 goes through 1→3,
		// 3→4, 4→5 and 5→6 in order. A start version with no chain falls to the destructive
		// fallback below.
		database = Room.databaseBuilder(context, BaseDatabase::class.java, "sf.db")
				.addMigrations(object : Migration(1, 3) {
					override fun migrate(database: SupportSQLiteDatabase) {
						//noinspection SpellCheckingInspection
						database.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serverUserId` INTEGER NOT NULL, `email` TEXT NOT NULL, `password` TEXT NOT NULL, `premium` INTEGER NOT NULL, `cents` INTEGER NOT NULL)")
						// The catch lets the migration go on when these indexes already exist.
						try {
							database.execSQL("CREATE UNIQUE INDEX `index_User_serverUserId` ON `user` (`serverUserId`)")
							database.execSQL("CREATE UNIQUE INDEX `index_User_email` ON `user` (`email`)")
						} catch (ignore: Exception) {
						}
						// All five ALTERs share one try, so the first failure skips the rest of
						// the block. For example, if currentTitle already exists, the four later
						// columns are not added.
						try {
							database.execSQL("ALTER TABLE `station` ADD COLUMN `currentTitle` TEXT")
							database.execSQL("ALTER TABLE `station` ADD COLUMN `currentTitleGenreId` INTEGER NOT NULL DEFAULT 0")
							database.execSQL("ALTER TABLE `station` ADD COLUMN `currentTitleStart` INTEGER")
							database.execSQL("ALTER TABLE `station` ADD COLUMN `currentTitleEnd` INTEGER")
							database.execSQL("ALTER TABLE `station` ADD COLUMN `nextTitle` TEXT")
						} catch (ignore: Exception) {
						}
						// Copies a login kept in preferences into the new user table. If either
						// the email or the password is empty, nothing is inserted.
						val currentEmail = PrefUtils.load(context, "login.user", "")
						val currentPassword = PrefUtils.load(context, "login.pass", "")
						if (!TextUtils.isEmpty(currentEmail) && !TextUtils.isEmpty(currentPassword)) {
							// create user entity
							val contentValues = ContentValues()
							contentValues.put("serverUserId", 0L)
							contentValues.put("email", currentEmail)
							contentValues.put("password", currentPassword)
							contentValues.put("premium", false)
							// With CONFLICT_REPLACE below, a row that clashes on the unique email
							// or serverUserId index is replaced rather than rejected.
							contentValues.put("cents", 0)
							// displayName and avatar come with the 4→5 migration.
							//noinspection SpellCheckingInspection
							database.insert("user", SQLiteDatabase.CONFLICT_REPLACE, contentValues)
							// The keys are deleted only after the insert, so the credentials are
							// copied once and not read again.
							PrefUtils.delete(context, "login.user", "login.pass")
						}
					}
				})
				.addMigrations(object : Migration(3, 4) {
					override fun migrate(database: SupportSQLiteDatabase) {
						try {
							database.execSQL("ALTER TABLE `station` ADD COLUMN `description` TEXT")
						} catch (ignore: Exception) {
						}
					}
				})
				.addMigrations(object : Migration(4, 5) {
					override fun migrate(database: SupportSQLiteDatabase) {
						try {
							// Existing rows get displayName copied from email. If this ALTER
							// fails, the avatar column in the same try is not added either.
							database.execSQL("ALTER TABLE `user` ADD COLUMN `displayName` TEXT NOT NULL DEFAULT ''")
							database.execSQL("UPDATE `user` SET `displayName` = `email`")
							database.execSQL("ALTER TABLE `user` ADD COLUMN `avatar` TEXT NOT NULL DEFAULT ''")
						} catch (ignore: Exception) {
						}
					}
				})
				.addMigrations(object : Migration(5, 6) {
					override fun migrate(database: SupportSQLiteDatabase) {
						try {
							database.execSQL("ALTER TABLE `station` ADD COLUMN `orderIndex` INTEGER NOT NULL DEFAULT 0")
						} catch (ignore: Exception) {
						}
					}
				})
				.fallbackToDestructiveMigration()
				.addCallback(object : RoomDatabase.Callback() {
					// Runs only when the tables are created, including after a destructive
					// fallback. Unlike the 1→3 migration it also writes displayName and avatar,
					// since the fresh schema already has those columns.
					override fun onCreate(db: SupportSQLiteDatabase) {
						// create contentValues for user
						val currentEmail = PrefUtils.load(context, "login.user", "")
						val currentPassword = PrefUtils.load(context, "login.pass", "")
						if (!TextUtils.isEmpty(currentEmail) && !TextUtils.isEmpty(currentPassword)) {
							// create user entity
							val contentValues = ContentValues()
							contentValues.put("serverUserId", 0L)
							contentValues.put("email", currentEmail)
							contentValues.put("password", currentPassword)
							contentValues.put("premium", false)
							contentValues.put("cents", 0)
							contentValues.put("displayName", currentEmail)
							// The avatar URL is built from Utils.md5Hash of the lowercased email,
							// with a size of 48.
							contentValues.put("avatar", String.format(Locale.US, "https://www.gravatar.com/avatar/%s?s=%s&d=identicon", Utils.md5Hash(currentEmail.lowercase(Locale.getDefault())), 48))
							//noinspection SpellCheckingInspection
							db.insert("user", SQLiteDatabase.CONFLICT_REPLACE, contentValues)
							PrefUtils.delete(context, "login.user", "login.pass")
						}
					}

					override fun onOpen(db: SupportSQLiteDatabase) {}
				})
				.build()
		isDatabaseCreated.postValue(true)
	}

	fun getDatabase(): BaseDatabase {
		return database
	}

	companion object {
		@Volatile
		private var INSTANCE: AppDatabase? = null

		/**
		 * Creates a new instance on every call, outside the shared singleton.
		 */
		fun build(context: Context): AppDatabase {
			return AppDatabase(context)
		}

		fun getInstance(context: Context): AppDatabase {
			// This is double-checked locking: the @Volatile read skips the lock once INSTANCE is
			// set, and the second check inside the lock stops two threads from both building.
			// Passing applicationContext keeps the singleton from holding an Activity.
			return INSTANCE ?: synchronized(this) {
				INSTANCE ?: build(context.applicationContext).also { INSTANCE = it }
			}
		}
	}
}
