/*
 * Stores the app's local data in one SQLite file: liked songs and users, cached song and karaoke
 * lists, messages and notifications, browsing history, and a media library of files, playlists and
 * recently played items. openOrCreateLocalDatabase must run first because every method uses the
 * handle it sets, and createTable then adds any missing group of tables. Queries are built as SQL
 * text, with values quoted by doubling single quotes. Each reader walks a cursor into model
 * objects, and most errors are printed rather than thrown. Library groups and playlists come back
 * as MainModel entries too, with the item count held in mSize.
 */
package com.pelvevex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelvevex.karaokefull.R;
import com.pelvevex.model.CommentModel;
import com.pelvevex.model.HistoryModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.model.MainModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class Database {

	/**
	 * Handle shared by every method here, and reached directly by DeleteData; it stays null until
	 * openOrCreateLocalDatabase succeeds.
	 */
	SQLiteDatabase mLocalDatabase = null;

	// once history holds more than 5000 rows, drop the oldest entry
	private void deleteHIstoryLimit() {
		try {
			String query = "SELECT count(*) FROM HISTORY_TABLE";
			// count(*) always yields exactly one row, so the loop body runs once and the break
			// below ends it.
			Cursor cursor = mLocalDatabase.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int size = cursor.getInt(0);
				cursor.close();
				// Called after each single insert, so one deletion is enough: at 5001 rows the
				// entry with the smallest TIME goes and the count is back to 5000.
				if (size > 5000) {
					query = "Delete FROM HISTORY_TABLE where id in (select id from HISTORY_TABLE order by time limit 1)";
					// The DELETE is sent through rawQuery, and moveToFirst is what makes the
					// cursor actually run it.
					cursor = mLocalDatabase.rawQuery(query, null);
					cursor.moveToFirst();
					cursor.close();
				}
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * For FAV_USER rows the key is the user id in id_user; every other type is keyed by the song
	 * id in id.
	 */
	private void deleteTableSongLike(String id, String type) {
		String _id = "id";
		if (type.equals("FAV_USER")) {
			_id = "id_user";
		}
		mLocalDatabase.delete("TABLE_SONG_LIKE", _id + " = '" + (id == null ? null : id.replace("'", "''")) + "' and " + "type" + " = '" + type + "'", null);
	}

	/**
	 * Reads sqlite_master for a table of that exact name. Any error during the lookup is also
	 * reported as missing, so the caller will try to create the tables.
	 */
	private boolean isTableMissing(String tableName) {
		try {
			String query = "SELECT name FROM sqlite_master WHERE type='table' AND name='" + tableName + "'";
			Cursor cursor = mLocalDatabase.rawQuery(query, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				String name = cursor.getString(0);
				cursor.close();
				if (name.equals(tableName)) {
					return false;
				}
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * Only checks whether any row with this ID exists; the row itself is not read. Errors count as
	 * not existing.
	 */
	private boolean isHistoryExist(String url) {
		try {
			String query = "SELECT * FROM HISTORY_TABLE where ID = '" + url.replace("'", "''") + "'";
			Cursor cursor = mLocalDatabase.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				cursor.close();
				return true;
			}
			cursor.close();
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Each check below guards a whole group: when its probe table is absent, every table in that
	 * group is created. A SQLException stops the remaining groups for this call.
	 */
	public void createTable() {
		try {
			// TABLE_KARAOKE_HISTORY is probed, but the block creates four tables: TABLE_SONG_LIKE,
			// TABLE_KARAOKE_TEMP, TABLE_SONG_TEMP and TABLE_KARAOKE_HISTORY.
			if (isTableMissing("TABLE_KARAOKE_HISTORY")) {
				String sql = "CREATE TABLE TABLE_SONG_LIKE (";
				sql += "country TEXT , ";
				sql += "count_comment INTEGER , ";
				sql += "count_dislike INTEGER , ";
				sql += "count_download INTEGER , ";
				sql += "count_like INTEGER , ";
				sql += "count_view INTEGER , ";
				sql += "id INTEGER , ";
				sql += "id_karaoke TEXT , ";
				sql += "id_user INTEGER , ";
				sql += "link TEXT , ";
				sql += "name TEXT , ";
				sql += "state INTEGER , ";
				sql += "time TEXT , ";
				sql += "total_song INTEGER , ";
				sql += "total_view INTEGER , ";
				sql += "u_image TEXT , ";
				sql += "u_name TEXT , ";
				sql += "yt_image TEXT , ";
				sql += "yt_name TEXT , ";
				sql += "content TEXT , ";
				sql += "u_description TEXT , ";
				sql += "id_comment INTEGER , ";
				sql += "comment_user_ava TEXT , ";
				sql += "comment_user_name TEXT , ";
				sql += "comment_user_id INTEGER , ";
				sql += "comment_count_likes INTEGER , ";
				sql += "type TEXT)";
				mLocalDatabase.execSQL(sql);

				sql = "CREATE TABLE TABLE_KARAOKE_TEMP (";
				sql += "country TEXT , ";
				sql += "id TEXT , ";
				sql += "name TEXT , ";
				sql += "yt_image TEXT , ";
				sql += "count_view TEXT , ";
				sql += "sort_time TEXT , ";
				sql += "search TEXT , ";
				sql += "key_country TEXT , ";
				sql += "type TEXT)";
				mLocalDatabase.execSQL(sql);

				sql = "CREATE TABLE TABLE_SONG_TEMP (";
				sql += "country TEXT , ";
				sql += "count_comment INTEGER , ";
				sql += "count_dislike INTEGER , ";
				sql += "count_download INTEGER , ";
				sql += "count_like INTEGER , ";
				sql += "count_view INTEGER , ";
				sql += "id INTEGER , ";
				sql += "id_karaoke TEXT , ";
				sql += "id_user INTEGER , ";
				sql += "link TEXT , ";
				sql += "name TEXT , ";
				sql += "state INTEGER , ";
				sql += "time TEXT , ";
				sql += "total_song INTEGER , ";
				sql += "total_view INTEGER , ";
				sql += "u_image TEXT , ";
				sql += "u_name TEXT , ";
				sql += "yt_image TEXT , ";
				sql += "yt_name TEXT , ";
				sql += "content TEXT , ";
				sql += "id_comment INTEGER , ";
				sql += "comment_user_ava TEXT , ";
				sql += "comment_user_name TEXT , ";
				sql += "comment_user_id INTEGER , ";
				sql += "u_description TEXT , ";
				sql += "search TEXT , ";
				sql += "sort_time TEXT , ";
				sql += "sort_types TEXT , ";
				sql += "key_country TEXT , ";
				sql += "comment_count_likes INTEGER , ";
				sql += "type TEXT)";
				mLocalDatabase.execSQL(sql);

				sql = "CREATE TABLE TABLE_KARAOKE_HISTORY(Id text, Title text, Thump text, ViewCount text, TIME long, Fav integer)";
				mLocalDatabase.execSQL(sql);
			}

			// TABLE_ACTION_NOTI is the probe for the notification and message tables;
			// TABLE_USER_MESSAGE keeps one row per user id through its primary key.
			if (isTableMissing("TABLE_ACTION_NOTI")) {
				String sql = "CREATE TABLE TABLE_ACTION_NOTI (";
				sql += "content TEXT , ";
				sql += "from_user_avatar TEXT , ";
				sql += "from_user_name TEXT , ";
				sql += "id INTEGER , ";
				sql += "id_main_post INTEGER , ";
				sql += "id_noti_from_user INTEGER , ";
				sql += "id_noti_to_user INTEGER , ";
				sql += "is_read INTEGER , ";
				sql += "post_image TEXT , ";
				sql += "post_title TEXT , ";
				sql += "post_type TEXT , ";
				sql += "time TEXT)";
				mLocalDatabase.execSQL(sql);

				sql = "CREATE TABLE TABLE_MESSAGE (";
				sql += "message TEXT , ";
				sql += "title TEXT , ";
				sql += "to_user_id INTEGER , ";
				sql += "to_user_name TEXT , ";
				sql += "to_user_avatar TEXT , ";
				sql += "from_user_id INTEGER , ";
				sql += "from_user_name TEXT , ";
				sql += "from_user_avatar TEXT , ";
				sql += "is_send INT(1) , ";
				sql += "time INTEGER)";
				mLocalDatabase.execSQL(sql);

				sql = "CREATE TABLE TABLE_USER_MESSAGE (";
				sql += "id INTEGER PRIMARY KEY,";
				sql += "name TEXT , ";
				sql += "avatar TEXT , ";
				sql += "message TEXT , ";
				sql += "mess_not_read_count INTEGER , ";
				sql += "time INTEGER)";
				mLocalDatabase.execSQL(sql);
			}

			// the media manager's library: its files, the playlists that name them, the recently played
			if (isTableMissing("MUSIC")) {
				mLocalDatabase.execSQL("CREATE TABLE MUSIC (ID TEXT PRIMARY KEY, DISPLAY_NAME TEXT, FOLDER TEXT, ARTIST TEXT, SIZE TEXT, TIME TEXT, DATE TEXT, TYPE INTEGER)");
				mLocalDatabase.execSQL("CREATE TABLE PLAYLISTS (NAME TEXT, ID TEXT)");
				mLocalDatabase.execSQL("CREATE TABLE RECENTS (ID TEXT PRIMARY KEY, TIME LONG)");
			}

			// ID holds the page URL and is the primary key, so each URL can have only one history
			// row.
			if (isTableMissing("HISTORY_TABLE")) {
				String sql = "CREATE TABLE HISTORY_TABLE (";
				sql += "ID" + " TEXT  PRIMARY KEY,";
				sql += "NAME" + " TEXT , ";
				sql += "ROOT" + " TEXT , ";
				sql += "TIME" + " LONG , ";
				sql += "DATE" + " DATE , ";
				sql += "ICON" + " TEXT , ";
				sql += "IMAGE" + " TEXT)";
				mLocalDatabase.execSQL(sql);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteHistory(String url) {
		try {
			String sql = "ID" + " = '" + url.replace("'", "''") + "'";
			mLocalDatabase.delete("HISTORY_TABLE", sql, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the first row for this URL, or null if there is none or the lookup fails. If reading
	 * a row throws, the cursor moves on and the next row is tried.
	 */
	public HistoryModel getHistory(String url) {
		try {
			String query = "SELECT * FROM HISTORY_TABLE where ID = '" + url.replace("'", "''") + "'";
			Cursor cursor = mLocalDatabase.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				try {
					HistoryModel model = new HistoryModel();
					model.url = cursor.getString(cursor.getColumnIndex("ID"));
					model.icon = cursor.getString(cursor.getColumnIndex("ICON"));
					model.name = cursor.getString(cursor.getColumnIndex("NAME"));
					model.host = cursor.getString(cursor.getColumnIndex("ROOT"));
					model.time = cursor.getLong(cursor.getColumnIndex("TIME"));
					model.date = cursor.getString(cursor.getColumnIndex("DATE"));
					model.image = cursor.getString(cursor.getColumnIndex("IMAGE"));
					cursor.close();
					return model;
				} catch (Exception e) {
					e.printStackTrace();
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * key is matched as a substring of NAME or ID, and the newest TIME comes first. An empty key
	 * matches every row, and SQLite treats a negative limit as no limit.
	 */
	public ArrayList<HistoryModel> getHistoryList(String key, int limit) {
		ArrayList<HistoryModel> arrHistory = new ArrayList<>();
		try {
			String query = "SELECT * FROM HISTORY_TABLE where NAME like" + " '%" + key.replace("'", "''") + "%' " + "or " + "ID" + " like '%" + key.replace("'", "''") + "%' order by " + "TIME" + " desc limit " + limit;
			Cursor cursor = mLocalDatabase.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				try {
					HistoryModel model = new HistoryModel();
					model.url = cursor.getString(cursor.getColumnIndex("ID"));
					model.icon = cursor.getString(cursor.getColumnIndex("ICON"));
					model.name = cursor.getString(cursor.getColumnIndex("NAME"));
					model.host = cursor.getString(cursor.getColumnIndex("ROOT"));
					model.time = cursor.getLong(cursor.getColumnIndex("TIME"));
					model.date = cursor.getString(cursor.getColumnIndex("DATE"));
					model.image = cursor.getString(cursor.getColumnIndex("IMAGE"));
					arrHistory.add(model);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return arrHistory;
	}

	/**
	 * Returns this same object; no new Database is created.
	 */
	public synchronized Database getInstance() {
		return this;
	}

	/**
	 * Builds one SongModel from the current cursor row, with a nested KaraokeModel, UserModel and
	 * a single CommentModel. yt_name fills both mTitle and mSong.mTitle. If any column read
	 * throws, the partly filled model is still returned. With a null Context, mTime is left unset.
	 */
	SongModel getSongFromCursor(Context c, Cursor cursor, String type) {
		SongModel songModel = new SongModel();
		try {
			songModel.mSong = new KaraokeModel();
			songModel.mID = cursor.getString(cursor.getColumnIndex("id"));
			songModel.mTitle = cursor.getString(cursor.getColumnIndex("yt_name"));
			songModel.mLink = cursor.getString(cursor.getColumnIndex("link"));
			songModel.mCountry = cursor.getString(cursor.getColumnIndex("country"));
			songModel.mPostTitle = cursor.getString(cursor.getColumnIndex("name"));
			if (c != null) {
				songModel.mTime = Utils.toDuration(cursor.getString(cursor.getColumnIndex("time")), c);
			}
			songModel.mCountLike = cursor.getInt(cursor.getColumnIndex("count_like"));
			songModel.mCountDislike = cursor.getInt(cursor.getColumnIndex("count_dislike"));
			songModel.mCountView = cursor.getInt(cursor.getColumnIndex("count_view"));
			songModel.mCountDownload = cursor.getInt(cursor.getColumnIndex("count_download"));
			songModel.mCountComment = cursor.getInt(cursor.getColumnIndex("count_comment"));
			songModel.mState = cursor.getInt(cursor.getColumnIndex("state"));
			songModel.mSong.mID = cursor.getString(cursor.getColumnIndex("id_karaoke"));
			songModel.mSong.mTitle = cursor.getString(cursor.getColumnIndex("yt_name"));
			songModel.mSong.mImage = cursor.getString(cursor.getColumnIndex("yt_image"));
			songModel.mType = type;

			songModel.mUser = new UserModel();
			songModel.mUser.id = cursor.getString(cursor.getColumnIndex("id_user"));
			songModel.mUser.name = cursor.getString(cursor.getColumnIndex("u_name"));
			songModel.mUser.avatar = cursor.getString(cursor.getColumnIndex("u_image"));
			songModel.mUser.total_songs = cursor.getInt(cursor.getColumnIndex("total_song"));
			songModel.mUser.total_views = cursor.getInt(cursor.getColumnIndex("total_view"));
			songModel.mUser.description = cursor.getString(cursor.getColumnIndex("u_description"));

			songModel.mComment = new ArrayList<>();
			CommentModel comment = new CommentModel();
			comment.mContent = cursor.getString(cursor.getColumnIndex("content"));
			comment.mID = cursor.getString(cursor.getColumnIndex("id_comment"));
			comment.mUsetAva = cursor.getString(cursor.getColumnIndex("comment_user_ava"));
			comment.mUserName = cursor.getString(cursor.getColumnIndex("comment_user_name"));
			comment.mIDUser = cursor.getString(cursor.getColumnIndex("comment_user_id"));
			comment.mCommentCountLikes = cursor.getInt(cursor.getColumnIndex("comment_count_likes"));
			comment.mIDSong = songModel.mID;
			songModel.mComment.add(comment);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return songModel;
	}

	public ArrayList<SongModel> getSongLike(Context c, String type, String key) {
		key = key.replace("'", "''");
		ArrayList<SongModel> arrayList = new ArrayList<>();
		// key is escaped above and matched against either the song title (yt_name) or the user
		// name (u_name); rows are limited to one type.
		String query = "select * from TABLE_SONG_LIKE where (yt_name like" + " '%" + key + "%' or u_name like '%" + key + "%') and type = '" + type + "' order by time desc";
		try {
			Cursor cursor = mLocalDatabase.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				arrayList.add(getSongFromCursor(c, cursor, type));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return arrayList;
	}

	/**
	 * A new URL is inserted and the table is then trimmed to its size limit. For a known URL
	 * nothing changes unless update is true; then only TIME, DATE and NAME are rewritten, each by
	 * its own UPDATE, and ROOT, ICON and IMAGE keep their old values.
	 */
	public void insertHistory(HistoryModel model, boolean update) {
		if (!isHistoryExist(model.url)) {
			ContentValues contentValue = new ContentValues();
			contentValue.put("ID", model.url);
			contentValue.put("NAME", model.name);
			contentValue.put("ROOT", model.host);
			contentValue.put("TIME", model.time);
			contentValue.put("DATE", model.date);
			contentValue.put("ICON", model.icon);
			contentValue.put("IMAGE", model.image);
			mLocalDatabase.insert("HISTORY_TABLE", null, contentValue);
			deleteHIstoryLimit();
		} else {
			if (update) {
				updateHistory(model.url, "TIME", "" + model.time);
				updateHistory(model.url, "DATE", model.date);
				updateHistory(model.url, "NAME", model.name);
			}
		}
	}

	/**
	 * mIsLike decides the action: true stores the song once per key and type, false deletes it.
	 * For FAV_USER the key is the user id. The row's id column still receives the song id, while
	 * lookups and deletes for that type use id_user.
	 */
	public void insertSongLike(SongModel songModel, String type) {
		songModel.mType = type;
		String id = songModel.mID;
		if (type.equals("FAV_USER")) {
			id = songModel.mUser.id;
		}
		if (songModel.mIsLike) {
			if (!isSongLikeExist(id, type)) {
				ContentValues cv = new ContentValues();
				cv.put("id", songModel.mID);
				cv.put("country", songModel.mCountry);
				cv.put("count_comment", songModel.mCountComment);
				cv.put("count_dislike", songModel.mCountDislike);
				cv.put("count_download", songModel.mCountDownload);
				cv.put("count_like", songModel.mCountLike);
				cv.put("count_view", songModel.mCountView);
				cv.put("link", songModel.mLink);
				cv.put("state", songModel.mState);
				// The stored time is the moment of liking, not a value taken from the model.
				cv.put("time", Utils.convertMilisecondToDateTime(System.currentTimeMillis()));
				cv.put("name", songModel.mPostTitle);
				if (songModel.mSong != null) {
					cv.put("id_karaoke", songModel.mSong.mID);
					cv.put("yt_image", songModel.mSong.mImage);
					cv.put("yt_name", songModel.mSong.mTitle);
				}
				if (songModel.mUser != null) {
					cv.put("id_user", songModel.mUser.id);
					cv.put("total_song", songModel.mUser.total_songs);
					cv.put("total_view", songModel.mUser.total_views);
					cv.put("u_image", songModel.mUser.avatar);
					cv.put("u_name", songModel.mUser.name);
					cv.put("u_description", songModel.mUser.description);
				}
				cv.put("type", type);
				// Only the first comment is kept, because the table has room for a single comment
				// per row.
				if (songModel.mComment != null && songModel.mComment.size() > 0) {
					cv.put("content", songModel.mComment.get(0).mContent);
					cv.put("id_comment", songModel.mComment.get(0).mID);
					cv.put("comment_user_ava", songModel.mComment.get(0).mUsetAva);
					cv.put("comment_user_name", songModel.mComment.get(0).mUserName);
					cv.put("comment_user_id", songModel.mComment.get(0).mIDUser);
					cv.put("comment_count_likes", songModel.mComment.get(0).mCommentCountLikes);
				}
				mLocalDatabase.insert("TABLE_SONG_LIKE", null, cv);
			}
		} else {
			deleteTableSongLike(id, songModel.mType);
		}
	}

	/**
	 * Reports whether a row exists for this key and type; for FAV_USER the key is compared with
	 * id_user instead of id.
	 */
	public boolean isSongLikeExist(String id, String type) {
		String safeId = id == null ? null : id.replace("'", "''");
		String sql = "select * from TABLE_SONG_LIKE where id = '" + safeId + "' and type = '" + type + "'";
		if (type.equals("FAV_USER")) {
			sql = "select * from TABLE_SONG_LIKE where id_user = '" + safeId + "' and type = '" + type + "'";
		}
		try {
			Cursor cursor = mLocalDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				cursor.close();
				return true;
			}
			cursor.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Opens or creates the private file kara.db. On failure the error is printed and
	 * mLocalDatabase stays as it was.
	 */
	public void openOrCreateLocalDatabase(Context c) {
		try {
			mLocalDatabase = c.openOrCreateDatabase("kara.db", Context.MODE_PRIVATE, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * key is used as the column name. Every history row with this ID gets value in that column.
	 */
	public void updateHistory(String id, String key, String value) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(key, value);
			String sql = "ID" + " = '" + id.replace("'", "''") + "'";
			mLocalDatabase.update("HISTORY_TABLE", cv, sql, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Makes an SQL string literal. Single quotes are doubled, so O'Neil becomes 'O''Neil', and
	 * null becomes the empty literal ''.
	 */
	private static String q(String value) {
		return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
	}

	/**
	 * Wraps key for a substring match: "ab" gives '%ab%'. Any % or _ inside key still act as
	 * wildcards.
	 */
	private static String like(String key) {
		return q("%" + key + "%");
	}

	/**
	 * ID holds the full file path, and mFileName is its last segment: "/sdcard/Music/a.mp3" gives
	 * "a.mp3".
	 */
	private MainModel getMusicFromCursor(Cursor cursor) {
		MainModel model = new MainModel();
		model.mDir = cursor.getString(cursor.getColumnIndex("ID"));
		model.mDisplayName = cursor.getString(cursor.getColumnIndex("DISPLAY_NAME"));
		model.mFileName = new File(model.mDir).getName();
		model.mArtist = cursor.getString(cursor.getColumnIndex("ARTIST"));
		model.mSize = cursor.getString(cursor.getColumnIndex("SIZE"));
		model.mTime = cursor.getString(cursor.getColumnIndex("TIME"));
		model.mDate = cursor.getString(cursor.getColumnIndex("DATE"));
		model.mMusicType = cursor.getInt(cursor.getColumnIndex("TYPE"));
		return model;
	}

	/**
	 * Runs a full MUSIC row query and maps every row. On error, the rows read so far are returned.
	 */
	private ArrayList<MainModel> getMusicList(String query) {
		ArrayList<MainModel> list = new ArrayList<>();
		try {
			Cursor cursor = mLocalDatabase.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(getMusicFromCursor(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	// groups (playlists, folders): name and item count, opened by their name
	private ArrayList<MainModel> getGroupList(String query, boolean isFolder) {
		ArrayList<MainModel> list = new ArrayList<>();
		try {
			Cursor cursor = mLocalDatabase.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MainModel model = new MainModel();
				model.mMusicType = 1;
				model.mDir = cursor.getString(0);
				model.mFileName = model.mDir;
				model.mDisplayName = isFolder ? new File(model.mDir).getName() : model.mDir;
				model.mSize = String.valueOf(cursor.getInt(1));
				model.mImageId = isFolder ? R.drawable.ic_file : R.drawable.ic_music_black;
				list.add(model);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	public MainModel getMusic(String dir) {
		// Exact match on the path; returns null when the file is not stored.
		ArrayList<MainModel> list = getMusicList("SELECT * FROM MUSIC WHERE ID = " + q(dir));
		return list.size() > 0 ? list.get(0) : null;
	}

	// the library's files, the hidden ones (".hv") or the others
	public ArrayList<MainModel> getMusics(String key, boolean hide) {
		// Results are sorted by display name.
		return getMusicList("SELECT * FROM MUSIC WHERE DISPLAY_NAME LIKE " + like(key) + " AND ID " + (hide ? "" : "NOT ")
				+ "LIKE '%.hv' ORDER BY DISPLAY_NAME");
	}

	/**
	 * FOLDER is derived as the parent of the path. CONFLICT_IGNORE means a path that is already
	 * stored keeps its old row unchanged.
	 */
	public void insertMusic(MainModel model) {
		ContentValues cv = new ContentValues();
		cv.put("ID", model.mDir);
		cv.put("DISPLAY_NAME", model.mDisplayName);
		cv.put("FOLDER", new File(model.mDir).getParent());
		cv.put("ARTIST", model.mArtist);
		cv.put("SIZE", model.mSize);
		cv.put("TIME", model.mTime);
		cv.put("DATE", model.mDate);
		cv.put("TYPE", model.mMusicType);
		mLocalDatabase.insertWithOnConflict("MUSIC", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}

	// the groups of a column (FOLDER), with their visible files
	public ArrayList<MainModel> getMusicTypes(String type, String key) {
		// type is placed into the SQL as a column name, and isFolder is always true here, so names
		// show as last path segments. Counts include only files whose ID does not end in .hv.
		return getGroupList("SELECT " + type + ", count(*) FROM MUSIC WHERE " + type + " LIKE " + like(key)
				+ " AND ID NOT LIKE '%.hv' GROUP BY " + type + " ORDER BY " + type, true);
	}

	// the visible files whose column type holds name
	public ArrayList<MainModel> getItemFromType(String type, String name, String key) {
		// Exact match of name in column type, plus a substring filter on the display name.
		return getMusicList("SELECT * FROM MUSIC WHERE " + type + " = " + q(name) + " AND DISPLAY_NAME LIKE " + like(key)
				+ " AND ID NOT LIKE '%.hv' ORDER BY DISPLAY_NAME");
	}

	/**
	 * Removes every MUSIC row whose column type equals name; PLAYLISTS and RECENTS rows are not
	 * touched here.
	 */
	public void deleteStyle(String type, String name) {
		try {
			mLocalDatabase.delete("MUSIC", type + " = " + q(name), null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// deletes the row of a file (ID) from a table: MUSIC, RECENTS
	public void deleteTable(String table, String dir) {
		try {
			mLocalDatabase.delete(table, "ID = " + q(dir), null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * First sets newColumn to newValue on rows whose column equals value.
	 */
	public void updateRename(String column, String value, String newColumn, String newValue) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(newColumn, newValue);
			mLocalDatabase.update("MUSIC", cv, column + " = " + q(value), null);
			// a renamed folder: the paths of its files follow it, in the playlists and recents too, and its subfolders
			if (newColumn.equals("FOLDER")) {
				for (String table : new String[]{"MUSIC", "PLAYLISTS", "RECENTS"}) {
					// Example: value "/a/b" and newValue "/a/c" give length + 1 = 5. substr(ID, 1,
					// 5) = '/a/b/' matches "/a/b/x.mp3", which becomes "/a/c" || "/x.mp3". The
					// trailing slash keeps "/a/bc/..." from matching.
					mLocalDatabase.execSQL("UPDATE " + table + " SET ID = " + q(newValue) + " || substr(ID, " + (value.length() + 1)
							+ ") WHERE substr(ID, 1, " + (value.length() + 1) + ") = " + q(value + "/"));
				}
				// Moves the subfolder values (for example "/a/b/d" becomes "/a/c/d"). The folder
				// itself was already changed by the first update, since "/a/b" lacks the trailing
				// slash and does not match here.
				mLocalDatabase.execSQL("UPDATE MUSIC SET FOLDER = " + q(newValue) + " || substr(FOLDER, " + (value.length() + 1)
						+ ") WHERE substr(FOLDER, 1, " + (value.length() + 1) + ") = " + q(value + "/"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public ArrayList<MainModel> getPlaylists(String key) {
		// The join with MUSIC counts only entries whose file is still stored, so a playlist with
		// no stored files is not listed.
		return getGroupList("SELECT P.NAME, count(*) FROM PLAYLISTS P JOIN MUSIC M ON P.ID = M.ID WHERE P.NAME LIKE " + like(key)
				+ " GROUP BY P.NAME ORDER BY P.NAME", false);
	}

	public ArrayList<MainModel> getPlaylist(String name, String key) {
		return getMusicList("SELECT M.* FROM PLAYLISTS P JOIN MUSIC M ON P.ID = M.ID WHERE P.NAME = " + q(name)
				+ " AND M.DISPLAY_NAME LIKE " + like(key) + " ORDER BY M.DISPLAY_NAME");
	}

	public void insertPlaylist(String name, String dir) {
		try {
			// PLAYLISTS has no key, so this check is what keeps a name and path pair from being
			// added twice.
			Cursor cursor = mLocalDatabase.rawQuery("SELECT * FROM PLAYLISTS WHERE NAME = " + q(name) + " AND ID = " + q(dir), null);
			boolean exists = cursor.getCount() > 0;
			cursor.close();
			if (!exists) {
				ContentValues cv = new ContentValues();
				cv.put("NAME", name);
				cv.put("ID", dir);
				mLocalDatabase.insert("PLAYLISTS", null, cv);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// dir "ALL" deletes the whole playlist
	public void deletePlaylist(String name, String dir) {
		try {
			// Otherwise only this file's entry is removed from the named playlist.
			mLocalDatabase.delete("PLAYLISTS", "NAME = " + q(name) + (dir.equals("ALL") ? "" : " AND ID = " + q(dir)), null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Renames every row of the playlist. If newName already exists, the two sets of rows end up
	 * under one name.
	 */
	public void updateRenamePlaylist(String name, String newName) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("NAME", newName);
			mLocalDatabase.update("PLAYLISTS", cv, "NAME = " + q(name), null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * ID is the primary key, so CONFLICT_REPLACE keeps one row per file and replaying a file just
	 * updates its time.
	 */
	public void insertRecent(String dir, long time) {
		ContentValues cv = new ContentValues();
		cv.put("ID", dir);
		cv.put("TIME", time);
		mLocalDatabase.insertWithOnConflict("RECENTS", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public ArrayList<MainModel> getRecents(String key) {
		// The join hides recent entries whose file is no longer in MUSIC; the most recent are
		// listed first.
		return getMusicList("SELECT M.* FROM RECENTS R JOIN MUSIC M ON R.ID = M.ID WHERE M.DISPLAY_NAME LIKE " + like(key)
				+ " ORDER BY R.TIME DESC");
	}
}
