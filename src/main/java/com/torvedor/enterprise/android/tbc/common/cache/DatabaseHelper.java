/*
 * Keeps the app's local SQLite cache of stories, episodes, viewing status and read episodes,
 * seeded by copying a prebuilt database file from the assets. A single helper comes from
 * Companion.getOrCreate, and prepareDatabase must run before queries so that the copied file is
 * opened rather than an empty database. onCreate and onUpgrade only log, so the schema comes
 * entirely from that asset. Writers go through insertRecord and updateRecord, often after
 * checkRecordExists or a getter has chosen between insert and update. Readers turn rows back into
 * model objects, decoding JSON-valued columns with Gson type tokens, and each method that touches
 * the database opens a handle and closes it before returning.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingCTAMap;
import com.torvedor.enterprise.android.tbc.models.episode.StoryEpisode;
import com.torvedor.enterprise.android.tbc.models.history.HistoryStatus;
import com.torvedor.enterprise.android.tbc.models.history.ReadEpisode;
import com.torvedor.enterprise.android.tbc.models.story.MediaSealItem;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.models.story.StoryStage;
import com.torvedor.enterprise.android.tbc.models.story.StoryStatus;
import com.torvedor.enterprise.android.tbc.models.story.StoryType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Name of both the bundled asset and the on-device database file; the constructor passes it to
     * SQLiteOpenHelper, and the copy step reads and writes under this same name.
     */
    private static String dbFileName = "TBC.db";
    /**
     * Directory holding the database file, ending in a slash. It stays empty until the first
     * constructor call fills it in from the app's data directory, so the existence check and the
     * copy step depend on a helper having been built.
     */
    private static String databasePath = "";
    /**
     * Table names are static but are only read, through the Companion getters, so SQL built from
     * them targets these four tables: story, episode, status and read_episode.
     */
    private static String episodeTable = "episode";
    /**
     * The shared helper handed out by Companion.getOrCreate; it stays null until the first call.
     */
    private static DatabaseHelper instance;
    private static String readEpisodeTable = "read_episode";
    private static String statusTable = "status";
    private static String storyTable = "story";
    public static final Companion companion = new Companion(null);
    private final Context context;
    /**
     * Logger built on first use by LoggerProvider, so constructing the helper does not create one.
     */
    private final Lazy<Logger> logger$delegate;

    /**
     * Opens the database at schema version 1 with the default cursor factory, and records the
     * databases directory under the app's data dir. databaseExists and copyDatabaseFromAssets
     * append the file name to that directory.
     */
    private DatabaseHelper(Context context) {
        super(context, companion.getDbFileName(), null, 1);
        this.context = context;
        companion.setDatabasePath(this.context.getApplicationInfo().dataDir + "/databases/");
        this.logger$delegate = LazyKt.lazy(LoggerProvider.INSTANCE);
    }

    /**
     * Public constructor with an unused marker argument; Companion.getOrCreate calls it with null.
     */
    public DatabaseHelper(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    /**
     * Runs only when the helper itself has to create the database file. It logs and creates no
     * tables, since the schema arrives in the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        getLogger().info("DatabaseHelper> onCreate: \nSQLiteDatabase:" + database);
    }

    /**
     * Logs the old and new version numbers only; no migration is performed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        getLogger().info("DatabaseHelper> onUpgrade: \nSQLiteDatabase:" + database + " p1:" + oldVersion + " p2:" + newVersion);
    }

    /**
     * Copies the bundled database into place on first run and does nothing once the file exists.
     * Opening and closing the database first makes the helper create the database file and its
     * directory, so the FileOutputStream has a folder to write into; the copy then overwrites that
     * empty file. A failed copy is rethrown as an Error, which callers are not forced to catch.
     */
    public final void prepareDatabase() {
        if (!databaseExists()) {
            getReadableDatabase();
            close();
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                throw new Error("ErrorCopyingDataBase: " + e);
            }
        }
    }

    /**
     * True when a file with the database name is present in the recorded directory; the file's
     * contents are not checked.
     */
    private final boolean databaseExists() {
        File file = new File(companion.getDatabasePath() + companion.getDbFileName());
        getLogger().info("DB PATH: " + companion.getDatabasePath() + companion.getDbFileName() + " Exists: " + file.exists());
        return file.exists();
    }

    /**
     * Streams the asset to the database path in 1 KB chunks until read reports no more bytes; any
     * existing file at that path is truncated first.
     */
    private final void copyDatabaseFromAssets() throws IOException {
        InputStream open = this.context.getAssets().open(companion.getDbFileName());
        String outputPath = companion.getDatabasePath() + companion.getDbFileName();
        getLogger().info("Output Path: " + companion.getDatabasePath() + companion.getDbFileName());
        FileOutputStream fileOutputStream = new FileOutputStream(outputPath);
        byte[] buffer = new byte[1024];
        // read returns -1 at the end of the stream, which stops the loop. Each pass writes only
        // the bytes actually read, so a short final chunk of 300 bytes writes 300, not 1024.
        for (int read = open.read(buffer); read > 0; read = open.read(buffer)) {
            fileOutputStream.write(buffer, 0, read);
        }
        fileOutputStream.flush();
        fileOutputStream.close();
        open.close();
    }

    /**
     * Inserts one row and closes the handle. SQLiteDatabase.insert returns the new row id, or -1
     * on failure, and that value is only logged, so callers cannot tell whether the insert
     * succeeded.
     */
    public final void insertRecord(String tableName, ContentValues contentValues) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        getLogger().info("-");
        getLogger().info("================ v DatabaseHelper insertRecords() ================");
        long insert = writableDatabase.insert(tableName, null, contentValues);
        getLogger().info("Insert:" + tableName + " Result: " + insert + " withContentValues: " + contentValues);
        getLogger().info("================ ^ DatabaseHelper insertRecords() ================");
        getLogger().info("-");
        writableDatabase.close();
    }

    /**
     * Applies contentValues to the rows matching whereString and returns how many rows changed.
     * The clause is used as given, with no bound arguments, so callers build it with
     * DatabaseUtils.sqlEscapeString. That call quotes the value and doubles inner single quotes,
     * turning ab'c into 'ab''c'.
     */
    public final int updateRecord(String tableName, String whereString, ContentValues contentValues) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        getLogger().info("-");
        getLogger().info("================ v DatabaseHelper updateRecords() ================");
        int update = writableDatabase.update(tableName, contentValues, whereString, null);
        getLogger().info("Update:" + tableName + " Result: " + update + " withContentValues: " + contentValues);
        getLogger().info("================ ^ DatabaseHelper updateRecords() ================");
        getLogger().info("-");
        writableDatabase.close();
        return update;
    }

    /**
     * Upserts a story keyed by its uuid. An existing row has every column rewritten from
     * toContentValuesForDatabase; otherwise a new row is inserted.
     */
    public final void saveStoryInfo(StoryInfo storyInfo) {
        String field_name_uuid = StoryInfo.Companion.getFIELD_NAME_UUID();
        if (checkRecordExists(companion.getStoryTable(), field_name_uuid, storyInfo.getUuid())) {
            updateRecord(companion.getStoryTable(), field_name_uuid + " = " + DatabaseUtils.sqlEscapeString(storyInfo.getUuid()), storyInfo.toContentValuesForDatabase());
        } else {
            insertRecord(companion.getStoryTable(), storyInfo.toContentValuesForDatabase());
        }
    }

    /**
     * Rewrites only the last-episode column, as Gson JSON, for a story that already has a row. A
     * missing row or a null last episode leaves the database untouched.
     */
    public final void updateLastEpisode(StoryInfo storyInfo) {
        String field_name_uuid = StoryInfo.Companion.getFIELD_NAME_UUID();
        if (checkRecordExists(companion.getStoryTable(), field_name_uuid, storyInfo.getUuid())) {
            ContentValues contentValues = new ContentValues();
            StoryEpisode lastEpisode = storyInfo.getLastEpisode();
            if (lastEpisode != null) {
                contentValues.put(StoryInfo.Companion.getFIELD_NAME_LAST_EPISODE(), new Gson().toJson(lastEpisode));
                updateRecord(companion.getStoryTable(), field_name_uuid + " = " + DatabaseUtils.sqlEscapeString(storyInfo.getUuid()), contentValues);
            }
        }
    }

    /**
     * Records that a story was viewed. A new story's status is inserted as given. For a story
     * already stored, only lastViewDate is refreshed to TimeProvider's current time, and the
     * incoming episode, scene and row ids are ignored.
     */
    public final void saveHistoryStatus(HistoryStatus historyStatus) {
        HistoryStatus existingStatus = getHistoryStatus(historyStatus.getStoryId());
        if (existingStatus == null) {
            insertRecord(companion.getStatusTable(), historyStatus.toContentValuesForDatabase());
        }
        // This is a separate if rather than an else. After the insert above, existingStatus is
        // still null, so this block runs only for a status that was already stored.
        if (existingStatus != null) {
            existingStatus.setLastViewDate(TimeProvider.INSTANCE.currentUnixTime());
            String field_name_story_id = HistoryStatus.Companion.getFIELD_NAME_STORY_ID();
            updateRecord(companion.getStatusTable(), field_name_story_id + " = " + DatabaseUtils.sqlEscapeString(existingStatus.getStoryId()), existingStatus.toContentValuesForDatabase());
        }
    }

    /**
     * Merges a status into the stored one for the same story, inserting it when none exists. Empty
     * story or episode ids keep the stored values. Scene id, row id and lastViewDate always take
     * the incoming values, even when those are empty.
     */
    public final void updateHistoryStatus(HistoryStatus historyStatus) {
        // An empty storyId makes getHistoryStatus read the whole status table and return its last
        // row, so that row is the one merged into.
        HistoryStatus existingStatus = getHistoryStatus(historyStatus.getStoryId());
        if (existingStatus == null) {
            insertRecord(companion.getStatusTable(), historyStatus.toContentValuesForDatabase());
        }
        if (existingStatus != null) {
            if (!(historyStatus.getStoryId().length() == 0)) {
                existingStatus.setStoryId(historyStatus.getStoryId());
            }
            if (!(historyStatus.getEpisodeId().length() == 0)) {
                existingStatus.setEpisodeId(historyStatus.getEpisodeId());
            }
            existingStatus.setSceneId(historyStatus.getSceneId());
            existingStatus.setRowId(historyStatus.getRowId());
            existingStatus.setLastViewDate(historyStatus.getLastViewDate());
            String field_name_story_id = HistoryStatus.Companion.getFIELD_NAME_STORY_ID();
            // The WHERE clause uses the stored story id, which matches the row that was read even
            // when the incoming id was empty.
            updateRecord(companion.getStatusTable(), field_name_story_id + " = " + DatabaseUtils.sqlEscapeString(existingStatus.getStoryId()), existingStatus.toContentValuesForDatabase());
        }
    }

    /**
     * Adds a story/episode pair only when getReadEpisode finds no matching row, so saving the same
     * pair twice stores it once.
     */
    public final void saveReadEpisode(ReadEpisode readEpisode) {
        if (getReadEpisode(readEpisode.getStory_uuid(), readEpisode.getEpisode_uuid()) == null) {
            insertRecord(companion.getReadEpisodeTable(), readEpisode.toContentValuesForDatabase());
        }
    }

    /**
     * Loads every story row into a StoryInfo, column by column, and returns them in the order the
     * query yields them.
     */
    public final List<StoryInfo> getAllStories() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor rawQuery;
        try {
            rawQuery = readableDatabase.rawQuery("SELECT * FROM `" + companion.getStoryTable() + '`', null);
            // This advance is undone by moveToFirst below, which rewinds to the first row before
            // any column is read.
            if (rawQuery != null) {
                rawQuery.moveToNext();
            }
        } catch (SQLException e) {
            // SQL errors are logged and then rethrown to the caller unchanged.
            getLogger().error("mSQLException >>" + e.toString());
            throw e;
        }
        List<StoryInfo> arrayList = new ArrayList();
        // moveToFirst returns false on an empty result, which skips the loop so an empty table
        // gives an empty list.
        if (rawQuery.moveToFirst()) {
            do {
                // A fresh Gson instance and set of type tokens are built for every row. The tokens
                // carry generic types, such as ArrayList of String, that a plain Class object
                // cannot express.
                Gson gson = GsonModelsKt.createGson();
                Type arrayListOfStringType = new StringListType().getType();
                Type arrayListOfAdditionalInfosType = new AdditionalInfoListType().getType();
                Type endingCTAMapType = new EndingCtaMapType().getType();
                Type storyTypeType = new StoryTypeType().getType();
                Type storyStageType = new StoryStageType().getType();
                Type storyStatusType = new StoryStatusType().getType();
                Type storyEpisodeType = new StoryEpisodeType().getType();
                // Only the uuid is passed; every other constructor parameter takes its default.
                StoryInfo storyInfo = new StoryInfo(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_UUID())));
                storyInfo.setStoryName(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_STORY_NAME())));
                storyInfo.setAuthor(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_AUTHOR())));
                storyInfo.setDescription(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_DESCRIPTION())));
                // The image column holds JSON that is decoded straight to MediaSealItem through
                // its class, since that type has no generic parameters.
                storyInfo.setImage(GsonModelsKt.fromJsonClass(gson, rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_IMAGE())), MediaSealItem.class));
                storyInfo.setCategory(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_CATEGORY())));
                String warningJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_WARNING_LIST()));
                // The warning, additional-info and promotion lists fall back to a new empty list
                // when decoding yields null, so these three fields are never null on returned
                // stories. The CTA map, last episode, type, stage and status are stored as
                // decoded, null included.
                ArrayList warningList = (ArrayList) GsonModelsKt.fromJsonType(gson, warningJson, arrayListOfStringType);
                if (warningList == null) {
                    warningList = new ArrayList();
                }
                storyInfo.setWarningList(warningList);
                String additionalInfoJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_ADDITION_INFO_LIST()));
                ArrayList additionalInfoList = (ArrayList) GsonModelsKt.fromJsonType(gson, additionalInfoJson, arrayListOfAdditionalInfosType);
                if (additionalInfoList == null) {
                    additionalInfoList = new ArrayList();
                }
                storyInfo.setAdditionalInfoList(additionalInfoList);
                String promotionJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_PROMOTION_LIST()));
                // Promotions reuse the String list token because both this column and the warning
                // column hold JSON arrays of strings.
                ArrayList promotionList = (ArrayList) GsonModelsKt.fromJsonType(gson, promotionJson, arrayListOfStringType);
                if (promotionList == null) {
                    promotionList = new ArrayList();
                }
                storyInfo.setPromotionList(promotionList);
                String endingCtaMapJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_STORY_ENDING_CTA_MAP()));
                storyInfo.setStoryEndingStoryCTAMap((StoryEndingCTAMap) GsonModelsKt.fromJsonType(gson, endingCtaMapJson, endingCTAMapType));
                storyInfo.setCreateAt(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_CREATE_AT())));
                storyInfo.setShareUrl(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_SHARE_URL())));
                storyInfo.setLastRelease(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_LAST_RELEASE())));
                storyInfo.setUpdateAt(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_UPDATE_AT())));
                String lastEpisodeJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_LAST_EPISODE()));
                storyInfo.setLastEpisode((StoryEpisode) GsonModelsKt.fromJsonType(gson, lastEpisodeJson, storyEpisodeType));
                String typeJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_TYPE()));
                storyInfo.setType((StoryType) GsonModelsKt.fromJsonType(gson, typeJson, storyTypeType));
                String stageJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_STAGE()));
                storyInfo.setStage((StoryStage) GsonModelsKt.fromJsonType(gson, stageJson, storyStageType));
                String statusJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_STATUS()));
                storyInfo.setStatus((StoryStatus) GsonModelsKt.fromJsonType(gson, statusJson, storyStatusType));
                arrayList.add(storyInfo);
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        readableDatabase.close();
        return arrayList;
    }

    /**
     * Returns only stories that have a status row, joined where the story uuid equals the status
     * storyId. Stories never viewed are absent, and a story matched by several status rows would
     * appear once for each. Each row is mapped exactly as in getAllStories, using the Second type
     * tokens.
     */
    public final List<StoryInfo> getStoriesWithHistory() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor rawQuery;
        try {
            // DESC puts the largest lastViewDate first, so a story viewed at 1700000500 comes
            // before one viewed at 1700000000.
            rawQuery = readableDatabase.rawQuery("SELECT * FROM `" + companion.getStoryTable() + "` INNER JOIN `" + companion.getStatusTable() + "` ON `" + companion.getStoryTable() + "`.uuid=`" + companion.getStatusTable() + "`.storyId ORDER BY lastViewDate DESC", null);
            if (rawQuery != null) {
                rawQuery.moveToNext();
            }
        } catch (SQLException e) {
            getLogger().error("mSQLException >>" + e.toString());
            throw e;
        }
        List<StoryInfo> arrayList = new ArrayList();
        if (rawQuery.moveToFirst()) {
            do {
                Gson gson = GsonModelsKt.createGson();
                Type arrayListOfStringType = new StringListTypeSecond().getType();
                Type arrayListOfAdditionalInfosType = new AdditionalInfoListTypeSecond().getType();
                Type endingCTAMapType = new EndingCtaMapTypeSecond().getType();
                Type storyTypeType = new StoryTypeTypeSecond().getType();
                Type storyStageType = new StoryStageTypeSecond().getType();
                Type storyStatusType = new StoryStatusTypeSecond().getType();
                Type storyEpisodeType = new StoryEpisodeTypeSecond().getType();
                // Only the uuid is passed; every other constructor parameter takes its default.
                StoryInfo storyInfo = new StoryInfo(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_UUID())));
                storyInfo.setStoryName(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_STORY_NAME())));
                storyInfo.setAuthor(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_AUTHOR())));
                storyInfo.setDescription(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_DESCRIPTION())));
                storyInfo.setImage(GsonModelsKt.fromJsonClass(gson, rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_IMAGE())), MediaSealItem.class));
                storyInfo.setCategory(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_CATEGORY())));
                String warningJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_WARNING_LIST()));
                ArrayList warningList = (ArrayList) GsonModelsKt.fromJsonType(gson, warningJson, arrayListOfStringType);
                if (warningList == null) {
                    warningList = new ArrayList();
                }
                storyInfo.setWarningList(warningList);
                String additionalInfoJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_ADDITION_INFO_LIST()));
                ArrayList additionalInfoList = (ArrayList) GsonModelsKt.fromJsonType(gson, additionalInfoJson, arrayListOfAdditionalInfosType);
                if (additionalInfoList == null) {
                    additionalInfoList = new ArrayList();
                }
                storyInfo.setAdditionalInfoList(additionalInfoList);
                String promotionJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_PROMOTION_LIST()));
                ArrayList promotionList = (ArrayList) GsonModelsKt.fromJsonType(gson, promotionJson, arrayListOfStringType);
                if (promotionList == null) {
                    promotionList = new ArrayList();
                }
                storyInfo.setPromotionList(promotionList);
                String endingCtaMapJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_STORY_ENDING_CTA_MAP()));
                storyInfo.setStoryEndingStoryCTAMap((StoryEndingCTAMap) GsonModelsKt.fromJsonType(gson, endingCtaMapJson, endingCTAMapType));
                storyInfo.setCreateAt(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_CREATE_AT())));
                storyInfo.setShareUrl(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_SHARE_URL())));
                storyInfo.setLastRelease(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_LAST_RELEASE())));
                storyInfo.setUpdateAt(rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_UPDATE_AT())));
                String lastEpisodeJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_LAST_EPISODE()));
                storyInfo.setLastEpisode((StoryEpisode) GsonModelsKt.fromJsonType(gson, lastEpisodeJson, storyEpisodeType));
                String typeJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_TYPE()));
                storyInfo.setType((StoryType) GsonModelsKt.fromJsonType(gson, typeJson, storyTypeType));
                String stageJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_STAGE()));
                storyInfo.setStage((StoryStage) GsonModelsKt.fromJsonType(gson, stageJson, storyStageType));
                String statusJson = rawQuery.getString(rawQuery.getColumnIndex(StoryInfo.Companion.getFIELD_NAME_STATUS()));
                storyInfo.setStatus((StoryStatus) GsonModelsKt.fromJsonType(gson, statusJson, storyStatusType));
                arrayList.add(storyInfo);
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        readableDatabase.close();
        return arrayList;
    }

    /**
     * Returns the label for the episode last viewed in a story by reading the status table's
     * episodeId, then that episode's sequence and name. For example, sequence EP 3 with name
     * Arrival gives EP 3, and a blank sequence gives Arrival. The result is an empty string when
     * the story has no status, the status has no episode id, or the episode row is missing.
     */
    public final String getLastEpisodeName(String storyUuid) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor rawQuery;
        try {
            // The story id is bound as a parameter, so it needs no escaping. With LIMIT 1, the
            // loop below reads at most one row.
            rawQuery = readableDatabase.rawQuery("SELECT episodeId FROM `" + companion.getStatusTable() + "` WHERE `" + companion.getStatusTable() + "`.storyId = ? LiMIT 1", new String[]{storyUuid});
            if (rawQuery != null) {
                rawQuery.moveToNext();
            }
        } catch (SQLException e) {
            getLogger().error("mSQLException >>" + e.toString());
            throw e;
        }
        String episodeId = "";
        if (rawQuery.moveToFirst()) {
            do {
                episodeId = rawQuery.getString(rawQuery.getColumnIndex(HistoryStatus.Companion.getFIELD_NAME_EPISODE_ID()));
                // A NULL column comes back from getString as null and is treated the same as
                // having no episode.
                if (episodeId == null) {
                    episodeId = "";
                }
            } while (rawQuery.moveToNext());
        }
        String result;
        if (!(episodeId.length() == 0)) {
            // The status cursor is closed before the variable is reused for the episode lookup;
            // only the second cursor is closed at the end.
            rawQuery.close();
            try {
                // The column names in this select list must match StoryEpisode's sequence and
                // episode-name field constants, because the values are read back through those
                // constants. getColumnIndex returns -1 for a name it cannot find.
                rawQuery = readableDatabase.rawQuery("SELECT sequence, episodeName FROM `" + companion.getEpisodeTable() + "` WHERE uuid = ? LiMIT 1", new String[]{episodeId});
                if (rawQuery != null) {
                    rawQuery.moveToNext();
                }
            } catch (SQLException e2) {
                getLogger().error("mSQLException >>" + e2.toString());
                throw e2;
            }
            String sequence;
            if (rawQuery.moveToFirst()) {
                do {
                    sequence = rawQuery.getString(rawQuery.getColumnIndex(StoryEpisode.Companion.getFIELD_NAME_SEQUENCE()));
                    if (sequence == null) {
                        sequence = "";
                    }
                    result = rawQuery.getString(rawQuery.getColumnIndex(StoryEpisode.Companion.getFIELD_NAME_EPISODE_NAME()));
                    if (result == null) {
                        result = "";
                    }
                } while (rawQuery.moveToNext());
            } else {
                // With no episode row, both parts are empty, so the method returns an empty
                // string.
                sequence = "";
                result = "";
            }
            // The sequence label wins over the episode name when it is set.
            if (!StringsKt.isBlank(sequence)) {
                result = sequence;
            }
        } else {
            // Without an episode id, the episode table is never queried, and the status cursor is
            // the one closed below.
            result = "";
        }
        rawQuery.close();
        readableDatabase.close();
        return result;
    }

    /**
     * Returns the stored status for a story id, or null when none matches. An empty id drops both
     * the WHERE clause and the LIMIT, so every status row is read and the last one visited is
     * returned.
     */
    public final HistoryStatus getHistoryStatus(String id) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        String field_name_story_id = HistoryStatus.Companion.getFIELD_NAME_STORY_ID();
        Cursor rawQuery;
        try {
            // The trailing space keeps the optional WHERE clause separated from the table name.
            String sql = "SELECT * FROM " + companion.getStatusTable() + ' ';
            String[] selectionArgs = null;
            if (!(id.length() == 0)) {
                sql = sql + " WHERE " + field_name_story_id + " = ? LIMIT 1";
                selectionArgs = new String[]{id};
            }
            rawQuery = readableDatabase.rawQuery(sql, selectionArgs);
            if (rawQuery != null) {
                rawQuery.moveToNext();
            }
        } catch (SQLException e) {
            getLogger().error("mSQLException >>" + e.toString());
            throw e;
        }
        HistoryStatus historyStatus = null;
        HistoryStatus rowStatus;
        if (rawQuery.moveToFirst()) {
            do {
                String storyId = rawQuery.getString(rawQuery.getColumnIndex(HistoryStatus.Companion.getFIELD_NAME_STORY_ID()));
                String episodeId = rawQuery.getString(rawQuery.getColumnIndex(HistoryStatus.Companion.getFIELD_NAME_EPISODE_ID()));
                String sceneId = rawQuery.getString(rawQuery.getColumnIndex(HistoryStatus.Companion.getFIELD_NAME_SCENE_ID()));
                // lastViewDate is read as text and parsed with Long.parseLong, so the column must
                // hold a decimal whole number such as 1700000000.
                rowStatus = new HistoryStatus(storyId, episodeId, sceneId, rawQuery.getString(rawQuery.getColumnIndex(HistoryStatus.Companion.getFIELD_NAME_ROW_ID())), Long.parseLong(rawQuery.getString(rawQuery.getColumnIndex(HistoryStatus.Companion.getFIELD_NAME_LAST_VIEW_DATE()))));
            } while (rawQuery.moveToNext());
            // Only the status built from the final row survives the loop.
            historyStatus = rowStatus;
        }
        rawQuery.close();
        readableDatabase.close();
        return historyStatus;
    }

    // Kotlin default-argument entry point: bit 2 of the mask means episodeId defaults to an empty string.
    public static ReadEpisode getReadEpisode$default(DatabaseHelper helper, String storyId, String episodeId, int mask, Object marker) {
        return helper.getReadEpisode(storyId, (mask & 2) != 0 ? "" : episodeId);
    }

    /**
     * Finds a read-episode row by story id and, optionally, episode id, returning the first match
     * or null. An empty episodeId matches any episode of the story, so getReadEpisode$default with
     * bit 2 set asks whether the story has any read episode at all.
     */
    public final ReadEpisode getReadEpisode(String storyId, String episodeId) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        String field_name_story_id = ReadEpisode.Companion.getFIELD_NAME_STORY_ID();
        String field_name_episode_id = ReadEpisode.Companion.getFIELD_NAME_EPISODE_ID();
        Cursor rawQuery;
        try {
            String sql = "SELECT * FROM " + companion.getReadEpisodeTable() + ' ';
            List<String> selectionArgs = new ArrayList<>();
            if (!(storyId.length() == 0)) {
                sql = sql + " WHERE " + field_name_story_id + " = ? ";
                selectionArgs.add(storyId);
            }
            // The episode filter is joined with AND, so it relies on the story filter having
            // already opened the WHERE clause. A non-empty episodeId therefore needs a non-empty
            // storyId.
            if (!(episodeId.length() == 0)) {
                sql = sql + " AND " + field_name_episode_id + " = ? ";
                selectionArgs.add(episodeId);
            }
            // The collected arguments become the bind array in the order their placeholders were
            // added. With no filters the array is empty and the query returns the table's first
            // row.
            rawQuery = readableDatabase.rawQuery(sql + " LIMIT 1", selectionArgs.toArray(new String[0]));
            if (rawQuery != null) {
                rawQuery.moveToNext();
            }
        } catch (SQLException e) {
            getLogger().error("mSQLException >>" + e.toString());
            throw e;
        }
        ReadEpisode readEpisode = null;
        ReadEpisode rowEpisode;
        if (rawQuery.moveToFirst()) {
            do {
                String storyUuid = rawQuery.getString(rawQuery.getColumnIndex(field_name_story_id));
                String episodeUuid = rawQuery.getString(rawQuery.getColumnIndex(field_name_episode_id));
                rowEpisode = new ReadEpisode(storyUuid, episodeUuid);
            } while (rawQuery.moveToNext());
            readEpisode = rowEpisode;
        }
        rawQuery.close();
        readableDatabase.close();
        return readEpisode;
    }

    /**
     * Reports whether table has a row whose whereField equals whereValue, selecting only that
     * column. A row counts only if the returned value is non-empty, so a stored empty string reads
     * as absent. If either argument is empty, the WHERE clause is dropped, and the answer becomes
     * whether the table's first row has a non-empty value in that column.
     */
    public final boolean checkRecordExists(String table, String whereField, String whereValue) {
        boolean exists = false;
        SQLiteDatabase writableDatabase = getWritableDatabase();
        Cursor rawQuery;
        try {
            // table and whereField are concatenated into the SQL text, so they must be real
            // identifiers; only whereValue is bound as a parameter.
            String sql = "SELECT " + whereField + " FROM " + table;
            String[] selectionArgs = null;
            if (!(whereField.length() == 0) && !(whereValue.length() == 0)) {
                sql = sql + " WHERE " + whereField + " = ? ";
                selectionArgs = new String[]{whereValue};
            }
            rawQuery = writableDatabase.rawQuery(sql + " LIMIT 1", selectionArgs);
            if (rawQuery != null) {
                rawQuery.moveToNext();
            }
        } catch (SQLException e) {
            getLogger().error("mSQLException >>" + e.toString());
            throw e;
        }
        if (rawQuery.moveToFirst()) {
            do {
                String value = rawQuery.getString(rawQuery.getColumnIndex(whereField));
                getLogger().info("-");
                getLogger().info("================ v DatabaseHelper checkRecordsExist() ================");
                getLogger().info("Result of Table:" + table + " :" + !(value.length() == 0) + " FieldName: " + whereField + " ReturnFieldValue: " + value);
                getLogger().info("================ ^ DatabaseHelper checkRecordsExist() ================");
                getLogger().info("-");
                // break leaves the loop on the first non-empty value; with LIMIT 1 there is at
                // most one row anyway.
                if (!(value.length() == 0)) {
                    exists = true;
                    break;
                }
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        writableDatabase.close();
        return exists;
    }

    /**
     * Records progress in a story. It builds a status for the chosen episode, scene and row,
     * stamped with the current Unix time, and merges it via updateHistoryStatus. It then makes
     * sure the story and that episode have rows, which the join in getStoriesWithHistory and the
     * name lookup in getLastEpisodeName depend on. It does nothing when storyInfo, its display
     * episode list or the chosen episode is null.
     */
    public final void saveToHistory(StoryInfo storyInfo, int episodeIndex, String sceneId, String rowId) {
        if (storyInfo != null) {
            ArrayList storyEpisodeForDisplay = storyInfo.getStoryEpisodeForDisplay();
            if (storyEpisodeForDisplay != null) {
                // episodeIndex indexes the display list, so it must lie between 0 and size minus
                // 1, or ArrayList.get throws IndexOutOfBoundsException.
                StoryEpisode storyEpisode = (StoryEpisode) storyEpisodeForDisplay.get(episodeIndex);
                if (storyEpisode != null) {
                    // Integer division of milliseconds by 1000 gives whole seconds; for example,
                    // 1700000000999 ms becomes 1700000000.
                    long currentTimeMillis = System.currentTimeMillis() / ((long) 1000);
                    String uuid = storyInfo.getUuid();
                    String episodeUuid = storyEpisode.getUuid();
                    getLogger().info("SaveToHistory: StatusCreated: StoryUuid: " + uuid + " EpisodeUuid: " + episodeUuid + " SceneId: " + sceneId + " RowId: " + rowId + " currentUnixTime: " + currentTimeMillis);
                    updateHistoryStatus(new HistoryStatus(uuid, episodeUuid, sceneId, rowId, currentTimeMillis));
                    // Existing story and episode rows are left as they are and only missing ones
                    // are inserted, so this path never refreshes stored story data.
                    if (!checkRecordExists(companion.getStoryTable(), StoryInfo.Companion.getFIELD_NAME_UUID(), uuid)) {
                        insertRecord(companion.getStoryTable(), storyInfo.toContentValuesForDatabase());
                    }
                    if (!checkRecordExists(companion.getEpisodeTable(), StoryInfo.Companion.getFIELD_NAME_UUID(), episodeUuid)) {
                        insertRecord(companion.getEpisodeTable(), storyEpisode.toContentValuesForDatabase());
                    }
                }
            }
        }
    }

    /**
     * Logs every row of the story, episode, status and read-episode tables, one line per row. It
     * reads columns by literal names rather than the model constants and changes no data.
     */
    public final void showAllTableRecords() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        getLogger().info("-");
        getLogger().info("================ v DatabaseHelper showAllTablesRecords() ================");
        Cursor rawQuery = readableDatabase.rawQuery("SELECT * FROM " + companion.getStoryTable(), null);
        if (rawQuery != null) {
            rawQuery.moveToNext();
        }
        if (rawQuery.moveToFirst()) {
            do {
                String uuid = rawQuery.getString(rawQuery.getColumnIndex("uuid"));
                String name = rawQuery.getString(rawQuery.getColumnIndex("name"));
                String author = rawQuery.getString(rawQuery.getColumnIndex("author"));
                getLogger().info("Select Story: uuid: " + uuid + " name: " + name + " author: " + author);
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        Cursor rawQuery2 = readableDatabase.rawQuery("SELECT * FROM " + companion.getEpisodeTable(), null);
        if (rawQuery2 != null) {
            rawQuery2.moveToNext();
        }
        if (rawQuery2.moveToFirst()) {
            do {
                String uuid = rawQuery2.getString(rawQuery2.getColumnIndex("uuid"));
                String episodeName = rawQuery2.getString(rawQuery2.getColumnIndex("episodeName"));
                getLogger().info("Select Episode: uuid: " + uuid + " episodeName: " + episodeName);
            } while (rawQuery2.moveToNext());
        }
        rawQuery2.close();
        rawQuery2 = readableDatabase.rawQuery("SELECT * FROM " + companion.getStatusTable(), null);
        if (rawQuery2 != null) {
            rawQuery2.moveToNext();
        }
        if (rawQuery2.moveToFirst()) {
            do {
                String storyId = rawQuery2.getString(rawQuery2.getColumnIndex("storyId"));
                String lastViewDate = rawQuery2.getString(rawQuery2.getColumnIndex("lastViewDate"));
                String episodeId = rawQuery2.getString(rawQuery2.getColumnIndex("episodeId"));
                String sceneId = rawQuery2.getString(rawQuery2.getColumnIndex("sceneId"));
                String rowId = rawQuery2.getString(rawQuery2.getColumnIndex("rowId"));
                getLogger().info("Select Status: id: " + storyId + " lastViewDate: " + lastViewDate + " episodeId: " + episodeId + " sceneId: " + sceneId + " rowId:" + rowId);
            } while (rawQuery2.moveToNext());
        }
        rawQuery2.close();
        rawQuery2 = readableDatabase.rawQuery("SELECT * FROM " + companion.getReadEpisodeTable(), null);
        if (rawQuery2 != null) {
            rawQuery2.moveToNext();
        }
        if (rawQuery2.moveToFirst()) {
            do {
                String storyUuid = rawQuery2.getString(rawQuery2.getColumnIndex("story_uuid"));
                String episodeUuid = rawQuery2.getString(rawQuery2.getColumnIndex("episode_uuid"));
                getLogger().info("Select readEpisode: story_uuid: " + storyUuid + " episdoe_uuid: " + episodeUuid + " ");
            } while (rawQuery2.moveToNext());
        }
        rawQuery2.close();
        readableDatabase.close();
        getLogger().info("================ ^ DatabaseHelper showAllTablesRecords() ================");
        getLogger().info("-");
    }

    /**
     * The first call runs LoggerProvider, and later calls reuse the same Logger.
     */
    private final Logger getLogger() {
        return logger$delegate.getValue();
    }

    /**
     * Accessors over DatabaseHelper's static fields. The path and file name stay private to the
     * helper, while the table names and getOrCreate are public.
     */
    public static final class Companion {
        private final String getDatabasePath() {
            return readDatabasePath();
        }

        private final void setDatabasePath(String path) {
            writeDatabasePath(path);
        }

        private final String getDbFileName() {
            return readDbFileName();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final void writeDatabasePath(String path) {
            DatabaseHelper.databasePath = path;
        }

        private final String readDatabasePath() {
            return DatabaseHelper.databasePath;
        }

        private final String readDbFileName() {
            return DatabaseHelper.dbFileName;
        }

        public final String getStoryTable() {
            return DatabaseHelper.storyTable;
        }

        public final String getEpisodeTable() {
            return DatabaseHelper.episodeTable;
        }

        public final String getStatusTable() {
            return DatabaseHelper.statusTable;
        }

        public final String getReadEpisodeTable() {
            return DatabaseHelper.readEpisodeTable;
        }

        private final void setCurrentInstance(DatabaseHelper databaseHelper) {
            DatabaseHelper.instance = databaseHelper;
        }

        private final DatabaseHelper currentInstance() {
            return DatabaseHelper.instance;
        }

        /**
         * Returns the shared helper, building it from context on the first call. Later calls
         * ignore their context and return the existing helper, which keeps the context it was
         * built with.
         */
        public final DatabaseHelper getOrCreate(Context context) {
            if (currentInstance() == null) {
                setCurrentInstance(new DatabaseHelper(context, null));
            }
            return currentInstance();
        }
    }
}
