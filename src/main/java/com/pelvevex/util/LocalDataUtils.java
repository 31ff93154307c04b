/*
 * Builds the app's local lists. It merges recordings and downloads on storage, saved favourites,
 * history and songs from the shared database into one sectioned home list. It also parses search
 * results from JSON embedded in page text and lists device media from MediaStore or a directory.
 * File names drive the record logic: a trailing "_" segment is stripped to find the saved item,
 * and sibling files with "edittt" or "mergeee" suffixes are folded into one entry. The music
 * library is filled by insertAudioDetails, and syncMusic runs after those inserts so rows for
 * vanished files are dropped before the filtered list is read.
 */
package com.pelvevex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvevex.adapter.CustomAutoCompleteAdapter;
import com.pelvevex.data.AddData;
import com.pelvevex.data.CheckData;
import com.pelvevex.data.Database;
import com.pelvevex.data.SelectData;
import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.model.MainModel;
import com.pelvevex.model.SongModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalDataUtils {

    /**
     * Returns true when the permission is already granted. Otherwise it starts the system request
     * and returns false, and the answer arrives later in the activity's onRequestPermissionsResult
     * with the given request code, so callers must redo their work from there.
     */
    public static boolean checkPermissions(final Activity activity, String p, int code) {
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(p);
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[0]), code);
            return false;
        }
        return true;
    }

    /**
     * Collects each distinct, non-blank country name of the available locales in English, sorts
     * them, then puts allString in front; for example, locales for France and Canada give
     * [allString, "Canada", "France"]. Locales with no country give an empty display name and are
     * skipped.
     */
    public static ArrayList<String> getCoutryList(String allString) {
        ArrayList<String> list = new ArrayList<>();
        for (Locale loc : Locale.getAvailableLocales()) {
            if (loc != null) {
                String country = loc.getDisplayCountry(Locale.US);
                if (country.trim().length() > 0 && !list.contains(country)) {
                    list.add(country);
                }
            }
        }
        // Sorting before the insert keeps allString at index 0 instead of placing it among the
        // sorted names.
        sortStringList(list);
        list.add(0, allString);
        return list;
    }

    /**
     * Maps a downloaded file to its saved item by dropping up to two trailing "_" segments:
     * "abc_12_34.mp4" becomes "abc_12" and then "abc", which is looked up with
     * SelectData.getItemByPath. A name without "_" gives null. Metadata errors are not caught here
     * and reach the caller.
     */
    private static KaraokeModel getDownload(File f) throws IOException {
        String name = f.getName();
        if (name.contains("_")) {
            name = name.substring(0, name.lastIndexOf("_"));
            if (name.contains("_")) {
                name = name.substring(0, name.lastIndexOf("_"));
            }

            KaraokeModel karaokeModel = SelectData.getItemByPath(name);
            // The looked-up item may carry no title when nothing matched, so the file name is
            // shown instead.
            if (karaokeModel.mTitle == null) {
                karaokeModel.mTitle = f.getName();
            }
            karaokeModel.mDir = f.getPath();
            karaokeModel.mFileName = name;

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(f.getPath());
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration == null) {
                    karaokeModel.mTime = "00:00:00";
                } else {
                    karaokeModel.mTime = Utils.convertMilisecondToHours(Long.parseLong(duration));
                }

                // The time field shows duration and size together: the duration, then " - ", then
                // FileUtils.convertKBToGB of the length in KB.
                karaokeModel.mTime = karaokeModel.mTime + " - " + FileUtils.convertKBToGB(f.length() / 1024);
            } finally {
                mmr.release();
            }

            return karaokeModel;
        }
        return null;
    }

    /**
     * Lists .m4a, .mp4 and .mp3 files in the Download subfolder of the record folder, in reverse
     * of listFiles order. It keeps those whose title contains key ignoring case, so an empty key
     * keeps all. A missing folder makes listFiles return null and the result is empty.
     */
    private static ArrayList<KaraokeModel> getDownloads(String key) {

        File[] records = new File(KeyUtils.RECORD_FOLDER + "Download/").listFiles();

        ArrayList<KaraokeModel> downloads = new ArrayList<>();

        if (records != null) {
            for (int i = records.length - 1; i >= 0; i--) {
                if (records[i].isFile()) {
                    if ((records[i].getName().endsWith(".m4a") ||
                            records[i].getName().endsWith(".mp4")) ||
                            records[i].getName().endsWith(".mp3")) {

                        try {
                            KaraokeModel item = getDownload(records[i]);
                            if (item != null && item.mTitle.toUpperCase().contains(key.toUpperCase())) {
                                downloads.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        }


        return downloads;
    }

    /**
     * Describes any path as an item without opening it: the title is the file name, mTime holds
     * the modification date, a newline and the size, and mID is the marker "VIDEO" or "AUDIO". Any
     * exception yields null, which callers skip.
     */
    private static KaraokeModel getItemFromFile(String file, boolean videoOrNot) {
        try {
            File f = new File(file);

            KaraokeModel karaokeModel = new KaraokeModel();
            karaokeModel.mTitle = f.getName();
            // the date in seconds, which an int holds (its milliseconds overflow it)
            karaokeModel.mImageId = (int) (f.lastModified() / 1000);
            try {
                karaokeModel.mDir = f.getPath();
            } catch (Exception e) {
                karaokeModel.mDir = "";
            }

            karaokeModel.mTime = Utils.convertMilisecondToDate(f.lastModified()) + "\n" +
                    Utils.convertByte(f.length());
            if (videoOrNot) {
                karaokeModel.mID = "VIDEO";
            } else {
                karaokeModel.mID = "AUDIO";
            }
            return karaokeModel;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cuts out the JSON between the "itemSectionRenderer" key and the "continuations" key and
     * reads its contents array. If either key is missing, indexOf gives -1, substring throws and
     * an empty list is returned. An error partway through keeps the items already added.
     */
    public static ArrayList<KaraokeModel> getItemFromHtml(String re) {
        ArrayList<KaraokeModel> items = new ArrayList<>();
        try {
            String jsonString = re.substring(re.indexOf("\"itemSectionRenderer\":"), re.indexOf("\"continuations\"")).replace("\"itemSectionRenderer\":", "");
            // The character just before the continuations key is replaced with a closing brace so
            // the cut fragment parses as one object.
            jsonString = jsonString.substring(0, jsonString.length() - 1) + "}";

            JSONObject obj = new JSONObject(jsonString);
            JSONArray array = obj.getJSONArray("contents");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj_obj = array.getJSONObject(i);
                // Entries may wrap their data in either renderer; entries with neither are read as
                // they are and kept only if they have a videoId.
                if (obj_obj.has("videoRenderer")) {
                    obj_obj = obj_obj.getJSONObject("videoRenderer");
                } else if (obj_obj.has("compactVideoRenderer")) {
                    obj_obj = obj_obj.getJSONObject("compactVideoRenderer");
                }

                if (obj_obj.has("videoId")) {
                    KaraokeModel item = new KaraokeModel();
                    item.mID = obj_obj.getString("videoId");

                    // The favourite flag is 1 when the id is already stored as a favourite, so
                    // lists can show the saved state without another lookup.
                    if (!CheckData.isFav(item.mID)) {
                        item.mFav = 0;

                    } else {
                        item.mFav = 1;
                    }
                    JSONObject title_obj = obj_obj.getJSONObject("title");
                    String title = "";

                    if (title_obj.has("simpleText")) {
                        title = title_obj.getString("simpleText");
                    } else if (title_obj.has("runs")) {
                        // When the title comes as runs, only the first run's text is used.
                        title = title_obj.getJSONArray("runs").getJSONObject(0).getString("text");
                    }

                    item.mTitle = Utils.replaceSpecialCharacters(title).toUpperCase();

                    item.mImage = obj_obj.getJSONObject("thumbnail")
                            .getJSONArray("thumbnails").getJSONObject(0)
                            .getString("url");

                    if (item.mID == null) {
                        item.mID = "";
                    }
                    // The first thumbnail URL is switched to the mqdefault image when it contains
                    // "/default.jpg"; other URLs stay unchanged.
                    item.mImage = item.mImage.replace("/default.jpg", "/mqdefault.jpg");
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Builds the home list from up to six sections, in this order: records (10), favourites (9),
     * downloads (13), songs under a fixed key (11), songs under "FAV_USER" (12) and history (8).
     * Each non-empty section adds a header with mType 100, its child type, size and title from
     * KeyUtils.PAGE_LIST. One row follows per entry, with the section number as its mType; where
     * is the search text passed to each source.
     */
    public static ArrayList<HomeModel> getLocalHomeData(Context context, String where) {
        ArrayList<HomeModel> myList = new ArrayList<>();

        ArrayList<KaraokeModel> records = getRecords(context, where);
        if (records.size() > 0) {
            HomeModel head = new HomeModel();
            head.mType = 100;
            // The hidden state is kept per section in preferences under "HIDE_MINE" plus the
            // section number.
            head.mIsHide = Utils.getBooleanPreferences(context, "HIDE_MINE10");
            head.mChildType = 10;
            head.mSize = records.size();
            head.mTitle = KeyUtils.PAGE_LIST[10].toUpperCase();
            myList.add(head);

            for (KaraokeModel k : records) {
                HomeModel item = new HomeModel();
                item.mType = head.mChildType;
                item.mKaraoke = k;
                myList.add(item);
            }

            // Copies the header's hidden flag to the section's rows; headers have mType 100, so
            // they are never matched here.
            updateHomeList(myList, head.mChildType, head.mIsHide);
        }

        ArrayList<KaraokeModel> items = SelectData.getFavItems(where);
        if (items.size() > 0) {
            HomeModel head = new HomeModel();
            head.mType = 100;
            head.mIsHide = Utils.getBooleanPreferences(context, "HIDE_MINE9");
            head.mChildType = 9;
            head.mTitle = KeyUtils.PAGE_LIST[9];
            head.mSize = items.size();

            myList.add(head);
            for (KaraokeModel k : items) {
                HomeModel item = new HomeModel();
                item.mType = head.mChildType;
                item.mKaraoke = k;
                myList.add(item);
            }

            updateHomeList(myList, head.mChildType, head.mIsHide);
        }

        ArrayList<KaraokeModel> downloads = getDownloads(where);

        if (downloads.size() > 0) {
            HomeModel head = new HomeModel();
            head.mType = 100;
            head.mChildType = 13;
            head.mIsHide = Utils.getBooleanPreferences(context, "HIDE_MINE13");
            head.mTitle = KeyUtils.PAGE_LIST[13];
            head.mSize = downloads.size();
            myList.add(head);

            for (KaraokeModel k : downloads) {
                HomeModel item = new HomeModel();
                item.mType = head.mChildType;
                item.mKaraoke = k;
                myList.add(item);
            }

            updateHomeList(myList, head.mChildType, head.mIsHide);
        }

        // Songs are read from the shared database under a fixed key string, with where passed
        // along as the search text.
        ArrayList<SongModel> userSongs = GlobalUtils.getInstance().
                mDatabase.getSongLike(context, "hgfhfdhffhfghfg", where);

        if (userSongs.size() > 0) {

            HomeModel head = new HomeModel();
            head.mType = 100;
            head.mChildType = 11;
            head.mIsHide = Utils.getBooleanPreferences(context, "HIDE_MINE11");

            head.mTitle = KeyUtils.PAGE_LIST[11];
            head.mSize = userSongs.size();
            myList.add(head);

            for (SongModel k : userSongs) {
                HomeModel item = new HomeModel();
                item.mType = head.mChildType;
                item.mUserSong = k;
                myList.add(item);
            }

            updateHomeList(myList, head.mChildType, head.mIsHide);

        }

        ArrayList<SongModel> favSongs = GlobalUtils.getInstance().
                mDatabase.getSongLike(context, "FAV_USER", where);

        if (favSongs.size() > 0) {

            HomeModel head = new HomeModel();
            head.mType = 100;
            head.mChildType = 12;
            head.mIsHide = Utils.getBooleanPreferences(context, "HIDE_MINE12");
            head.mTitle = KeyUtils.PAGE_LIST[12];
            head.mSize = favSongs.size();
            myList.add(head);

            for (SongModel k : favSongs) {
                HomeModel item = new HomeModel();
                item.mType = head.mChildType;
                item.mUserSong = k;
                myList.add(item);
            }

            updateHomeList(myList, head.mChildType, head.mIsHide);

        }

        ArrayList<KaraokeModel> history = SelectData.getItems(where);

        if (history.size() > 0) {

            HomeModel head = new HomeModel();
            head.mType = 100;
            head.mIsHide = Utils.getBooleanPreferences(context, "HIDE_MINE8");
            head.mChildType = 8;
            head.mTitle = KeyUtils.PAGE_LIST[8];
            head.mSize = history.size();
            myList.add(head);

            for (KaraokeModel k : history) {
                HomeModel item = new HomeModel();
                item.mType = head.mChildType;
                item.mKaraoke = k;
                myList.add(item);
            }

            updateHomeList(myList, head.mChildType, head.mIsHide);
        }

        return myList;
    }


    /**
     * Every entry listFiles returns for path becomes an item, directories included. The list is
     * then ordered newest first by modification time through sortItems mode 1. A path that cannot
     * be listed gives an empty list.
     */
    public static ArrayList<KaraokeModel> getMediFromPath(String path, boolean videoOrNot) {
        ArrayList<KaraokeModel> myList = new ArrayList<>();

        try {
            File[] files = (new File(path)).listFiles();

            if (files != null) {
                for (int i = files.length - 1; i >= 0; i--) {

                    KaraokeModel model = getItemFromFile(files[i].getPath(), videoOrNot);
                    if (model != null) {
                        myList.add(model);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        sortItems(myList, 1);

        return myList;
    }

    /**
     * Reads existing media paths from MediaStore and turns each into an item, keeping MediaStore's
     * order: videos newest first, audio by display name.
     */
    public static ArrayList<KaraokeModel> getMedia(Context context, boolean videoOrNot) {

        ArrayList<KaraokeModel> myList = new ArrayList<>();

        try {
            ArrayList<String> pathList = new ArrayList<>(getMediaPath(context, videoOrNot));


            for (int i = 0; i < pathList.size(); i++) {
                KaraokeModel model = getItemFromFile(pathList.get(i), videoOrNot);
                if (model != null) {
                    myList.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myList;
    }

    /**
     * Queries the video or audio collection of external storage and returns the DATA path of each
     * row whose file exists. A row that throws is skipped, so one bad row does not stop the walk.
     */
    private static ArrayList<String> getMediaPath(Context context, boolean videoOrNot) {
        ArrayList<String> pathList = new ArrayList<>();

        Uri externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String sortOrder = "date_modified DESC";
        if (!videoOrNot) {
            externalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            sortOrder = "_display_name";
        }

        Cursor cursor = context.getContentResolver().query(externalUri, null, null, null, sortOrder);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    if (path != null) {
                        // not a plain file path: resolve it as a content uri
                        if (!new File(path).exists()) {
                            path = RealPathUtils.getPathFromUri(context, Uri.parse(path));
                        }
                        if ((new File(path)).exists()) pathList.add(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed after the loop, also when it was empty and moveToFirst returned
        // false.
        if (cursor != null) {
            cursor.close();
        }


        return pathList;
    }

    /**
     * Maps a recording to its saved item, using the name before the last "_" as the key
     * ("song_5.mp3" becomes "song"), and folds its variants into one entry. For "song_5edittt.mp3"
     * the base is "song_5", giving raw "song_5.mp3", edit "song_5edittt.mp3" and merge
     * "song_5mergeee.mp3". When the raw file exists, the edit returns null and the raw entry gets
     * mIsEdited. With hardRaw false, a .wav whose .mp4 exists is also hidden. Names without "_"
     * give null.
     */
    public static KaraokeModel getRecord(File f, boolean hardRaw) {
        String name = f.getName();
        if (name.contains("_")) {
            name = name.substring(0, name.lastIndexOf("_"));

            KaraokeModel karaokeModel = SelectData.getItemByPath(name);
            if (karaokeModel.mTitle == null) {
                karaokeModel.mTitle = f.getName();
            }
            karaokeModel.mDir = f.getPath();
            karaokeModel.mFileName = name;

            if (f.getName().contains(".")) {
                String nameCheck = f.getName();
                // array[0] is the text before the first dot and array[1] the text after it, so a
                // name with more dots uses only the first segment after the first dot.
                String[] array = nameCheck.split("\\.");
                // Edited and merged copies are looked for as .mp4 only when this file is .mp4,
                // otherwise as .mp3.
                String type = "mp3";
                if (array[1].equals("mp4")) {
                    type = "mp4";
                }

                String withoutMerge = f.getParent() + "/" +
                        array[0].replace("edittt", "").replace("mergeee", "");
                File f_raw = new File(withoutMerge + "." + array[1]);
                File f_edit = new File(withoutMerge + "edittt." + type);
                File f_merge = new File(withoutMerge + "mergeee." + type);
                File f_raw_video = new File(withoutMerge + ".mp4");
                File f_raw_wav = new File(withoutMerge + ".wav");
                if (array[1].equals("wav")) {
                    if (f_raw_video.exists() && !hardRaw) {
                        return null;
                    }
                }

                if (array[1].equals("mp4")) {
                    if (f_raw_wav.exists()) {
                        karaokeModel.mIsWav = true;
                    }
                }

                // For a raw file, f_raw is the file itself, so the raw entry always gets mIsRaw.
                if (f_raw.exists()) {
                    karaokeModel.mIsRaw = true;
                }

                if (f_edit.exists()) {
                    karaokeModel.mIsEdited = true;
                    if (array[0].endsWith("edittt")) {
                        if (f_raw.exists()) {
                            return null;
                        } else if (f_raw_wav.exists()) {
                            return null;

                        }
                    }
                }

                // A merged copy hides itself when the raw or the edited copy exists, so the raw
                // copy, or else the edited one, stands for the group and carries mIsFull.
                if (f_merge.exists()) {
                    karaokeModel.mIsFull = true;
                    if (array[0].endsWith("mergeee")) {
                        if (f_raw.exists()) {
                            return null;
                        } else if (f_edit.exists()) {
                            return null;
                        }
                    }
                }
            }

            try {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(f.getPath());
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (duration == null) {
                        karaokeModel.mTime = "00:00:00";
                    } else {
                        karaokeModel.mTime = Utils.convertMilisecondToHours(Long.parseLong(duration));
                    }

                    karaokeModel.mTime = karaokeModel.mTime + " - " + FileUtils.convertKBToGB(f.length() / 1024);
                } finally {
                    mmr.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
                karaokeModel.mTime = "00:00:00";
            }
            return karaokeModel;
        }
        return null;
    }

    /**
     * Gathers .m4a, .mp4, .wav and .mp3 files from the record folder and from the SingKaraoke
     * folder on external storage, each in reverse of listFiles order, record folder first. Paths
     * saved in the "DELETE_RECORD" preference are skipped, and titles must contain key ignoring
     * case.
     */
    private static ArrayList<KaraokeModel> getRecords(Context context, String key) {
        File[] recordFiles = new File(KeyUtils.RECORD_FOLDER).listFiles();
        File[] singKaraokeFiles = new File(Environment.getExternalStorageDirectory().getPath() + "/SingKaraoke").listFiles();

        ArrayList<File> myList = new ArrayList<>();

        if (recordFiles != null) {
            for (int i = recordFiles.length - 1; i >= 0; i--) {
                if (recordFiles[i].isFile()) {
                    if ((recordFiles[i].getName().endsWith(".m4a") ||
                            recordFiles[i].getName().endsWith(".mp4") ||
                            recordFiles[i].getName().endsWith(".wav") ||
                            recordFiles[i].getName().endsWith(".mp3"))) {
                        myList.add(recordFiles[i]);
                    }

                }
            }
        }

        if (singKaraokeFiles != null) {
            for (int i = singKaraokeFiles.length - 1; i >= 0; i--) {
                if (singKaraokeFiles[i].isFile()) {
                    if ((singKaraokeFiles[i].getName().endsWith(".m4a") ||
                            singKaraokeFiles[i].getName().endsWith(".mp4") ||
                            singKaraokeFiles[i].getName().endsWith(".wav") ||
                            singKaraokeFiles[i].getName().endsWith(".mp3"))) {
                        myList.add(singKaraokeFiles[i]);
                    }

                }
            }
        }

        ArrayList<KaraokeModel> items = new ArrayList<>();
        ArrayList<String> deleteRecords = Utils.getArrayPref(context, "DELETE_RECORD");
        for (File r : myList) {
            if (!deleteRecords.contains(r.getPath())) {
                try {
                    KaraokeModel rec = getRecord(r, false);
                    if (rec != null && rec.mTitle.toUpperCase().contains(key.toUpperCase())) {
                        items.add(rec);
                    }
                } catch (Exception e) {
                    // Any exception from getRecord for a file makes this delete that file from
                    // storage through FileUtils.deleteFiles.
                    FileUtils.deleteFiles(r);
                    e.printStackTrace();
                }
            }
        }

        return items;
    }

    /**
     * Returns all rows with the same mType as the row at index, for example every row of section
     * 13 when index points at one of them. An index on a header (mType 100) gives all headers, and
     * an index out of range gives an empty list.
     */
    public static ArrayList<HomeModel> getSamePage(ArrayList<HomeModel> newlist, int index) {
        ArrayList<HomeModel> myList = new ArrayList<>();
        if (index >= 0 && index < newlist.size()) {

            for (HomeModel res : newlist) {
                try {
                    if (newlist.get(index).mType == res.mType) {
                        myList.add(res);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return myList;
    }

    public static void insertRecord(ArrayList<KaraokeModel> items) {
        for (KaraokeModel model : items) {
            AddData.addKaraoke(model, 0);
        }
    }

    /**
     * Builds an OR condition for record and download rows (types 10 and 13) that have no mID yet
     * but do have a file name, matching that name against both yt_id and name. For names "a" and
     * "b'c" the result is "yt_id='a' or name='a'  or yt_id='b''c' or name='b''c' ". With no such
     * rows it is empty.
     */
    public static String makeRequestRecordData(ArrayList<HomeModel> data) {
        StringBuilder key = new StringBuilder();

        for (HomeModel item : data) {
            if ((item.mType == 10 || item.mType == 13)
                    && item.mKaraoke.mID == null) {

                if (item.mKaraoke.mFileName != null) {

                    // " or " is added only between groups, never before the first.
                    if (!key.toString().equals("")) {
                        key.append(" or ");
                    }

                    // quotes are doubled so the file name stays inside the SQL literal
                    String fileName = item.mKaraoke.mFileName.replace("'", "''");
                    key.append("yt_id").append("='").append(fileName).append("'");
                    key.append(" or ").append("name").append("='").
                            append(fileName).append("' ");
                }
            }
        }

        return key.toString();
    }

    /**
     * Keeps items whose lower-cased title contains key. key is not lower-cased here, so callers
     * pass it in lower case for a match that ignores case. Items without a title are skipped.
     */
    public static ArrayList<KaraokeModel> searchMedia(ArrayList<KaraokeModel> items, String key) {

        ArrayList<KaraokeModel> newResults = new ArrayList<>();
        for (KaraokeModel m : items) {
            if (m.mTitle != null) {
                if (m.mTitle.toLowerCase().contains(key)) {
                    newResults.add(m);
                }
            }
        }

        return newResults;
    }

    /**
     * Runs only when the field is empty: shows the saved search log as suggestions, newest first.
     */
    public static void showAutoTest(Context context, final AutoCompleteTextView autoText) {
        if (autoText.getText().toString().equals("")) {

            ArrayList<String> oldLog = Utils.getArrayPref(context, "SEARCH_LOG");
            ArrayList<String> newLog = new ArrayList<>();

            // The log is read back to front, so the last saved search appears at the top.
            for (int i = oldLog.size() - 1; i >= 0; i--) {
                newLog.add(oldLog.get(i));
            }

            CustomAutoCompleteAdapter adp = new CustomAutoCompleteAdapter(context,
                    R.layout.group_simple_text, newLog);
            autoText.setAdapter(adp);
            // Threshold 0 lets the dropdown open with no typed characters.
            autoText.setThreshold(0);

            // The Handler binds to the calling thread's Looper, so this must run on a thread that
            // has one, normally the main thread. Posting delays showDropDown until after the
            // adapter is set.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        autoText.showDropDown();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Bubble sort in place: mode 0 orders by title ascending ignoring case, and any other mode by
     * mImageId descending. That is newest first, since mImageId holds the modification time in
     * seconds. A pair that throws, such as one with a null title, is left as is.
     */
    private static void sortItems(ArrayList<KaraokeModel> list, int modeid) {
        int len = list.size();
        for (int j = 0; j < len; j++) {
            for (int i = 1; i < len - j; i++) {
                try {
                    if (modeid == 0) {
                        if (list.get(i - 1).mTitle.toLowerCase().compareTo(list.get(i).mTitle.toLowerCase()) > 0) {
                            KaraokeModel item = list.get(i - 1);
                            list.set(i - 1, list.get(i));
                            list.set(i, item);
                        }
                    } else {
                        if (list.get(i - 1).mImageId < list.get(i).mImageId) {
                            KaraokeModel item = list.get(i - 1);
                            list.set(i - 1, list.get(i));
                            list.set(i, item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bubble sort in place by String.compareTo, which compares UTF-16 code units and so is
     * case-sensitive.
     */
    private static void sortStringList(ArrayList<String> list) {
        for (int i = 0; i < (list.size() - 1); i++) {
            for (int j = 0; j < (list.size() - i - 1); j++) {
                if (list.get(j).compareTo(list.get(j + 1)) > 0) {
                    String item = list.get(j);
                    list.set(j, list.get(j + 1));
                    list.set(j + 1, item);
                }
            }
        }
    }

    /**
     * Sets mIsHide on every row whose mType equals key, scanning the whole list.
     */
    public static void updateHomeList(ArrayList<HomeModel> items, int key, boolean newValue) {
        for (HomeModel item : items) {
            if (key == item.mType) {
                item.mIsHide = newValue;
            }
        }
    }

    /**
     * Audio extensions in upper case with the dot, matched against upper-cased file names in
     * findMusic.
     */
    private static final String[] AUDIO_TYPE = {".MP3", ".M4A", ".WAV", ".AAC", ".OGG", ".FLAC"};

    // a media file into the media manager's library, once, with its tags
    public static void insertAudioDetails(File f) {
        Database database = GlobalUtils.getInstance().mDatabase;
        // The file path is the key: a path already in the library is left untouched.
        if (database.getMusic(f.getPath()) != null) {
            return;
        }
        MainModel model = new MainModel();
        model.mDir = f.getPath();
        model.mDisplayName = f.getName();
        // These defaults for artist and a zero duration stay when the file has no such tags or
        // cannot be read.
        model.mArtist = "<unknown>";
        model.mTime = Utils.convertMilisecondToHours(0);
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(f.getPath());
                String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (artist != null) {
                    model.mArtist = artist;
                }
                if (duration != null) {
                    model.mTime = Utils.convertMilisecondToHours(Long.parseLong(duration));
                }
            } finally {
                mmr.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        model.mSize = FileUtils.convertKBToGB(f.length() / 1024);
        model.mDate = Utils.convertMilisecondToDate(f.lastModified());
        database.insertMusic(model);
    }

    // the library after adding the device's media (MediaStore)
    public static ArrayList<MainModel> getMusic(Context context, String key) {
        // Video paths come first, then audio; files already stored are skipped by
        // insertAudioDetails.
        ArrayList<String> paths = getMediaPath(context, true);
        paths.addAll(getMediaPath(context, false));
        for (String path : paths) {
            insertAudioDetails(new File(path));
        }
        return syncMusic(key);
    }

    // the library after adding the media files found on the storage itself, hidden ones too
    public static ArrayList<MainModel> scanStorageMusic(String key) {
        findMusic(Environment.getExternalStorageDirectory());
        return syncMusic(key);
    }

    /**
     * Walks dir depth-first, skipping directories whose names start with a dot. It inserts files
     * whose upper-cased name ends in a KeyUtils.VIDEO_TYPE or AUDIO_TYPE extension. A name ending
     * in ".HV" is checked without that suffix, so "SONG.MP3.HV" counts as an .MP3. An unreadable
     * directory gives null from listFiles and is skipped.
     */
    private static void findMusic(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toUpperCase();
            if (name.endsWith(".HV")) {
                name = name.substring(0, name.length() - 3);
            }
            if (f.isDirectory()) {
                if (!name.startsWith(".")) {
                    findMusic(f);
                }
            } else {
                for (String type : KeyUtils.VIDEO_TYPE) {
                    // A name matching more than one extension calls insertAudioDetails again, but
                    // the path check there makes the extra call a no-op.
                    if (name.endsWith(type)) insertAudioDetails(f);
                }
                for (String type : AUDIO_TYPE) {
                    if (name.endsWith(type)) insertAudioDetails(f);
                }
            }
        }
    }

    // drops the files that are gone (hidden, renamed, deleted) and lists the others
    private static ArrayList<MainModel> syncMusic(String key) {
        Database database = GlobalUtils.getInstance().mDatabase;
        // Both result sets of getMusics are checked, with the flag false and with it true, and
        // only entries with mMusicType 0 are removed when their file is gone.
        ArrayList<MainModel> items = database.getMusics("", false);
        items.addAll(database.getMusics("", true));
        for (MainModel item : items) {
            if (item.mMusicType == 0 && !new File(item.mDir).exists()) {
                database.deleteTable(KeyUtils.MUSIC, item.mDir);
            }
        }
        // Only the set with the flag false is returned, filtered by key, after the deletions
        // above.
        return database.getMusics(key, false);
    }
}
