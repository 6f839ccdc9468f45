/*
 * Stores chat data in a local SQLite file named MessageInfo.db at schema version 1. It holds a
 * Message table of chat texts, a LikeMessage table of liked messages, a User table shared by both,
 * and an exam table that this class only creates and drops. Each save method writes a message row
 * and then upserts its sender into User. Each message query goes back to User row by row, with a
 * second query keyed on the stored userId. Every query and save method opens the database, does
 * its work and closes it before returning, so no handle is held between calls.
 */
package gk.hindi.offline.ChatModule.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import gk.hindi.offline.ChatModule.network.ChatRequest;
import gk.hindi.offline.ChatModule.network.ChatUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MessageDatabase extends SQLiteOpenHelper {

    Context context;

    /**
     * Passes the file name and version 1 to SQLiteOpenHelper. onCreate builds the tables only when
     * the file is first opened, and a raised version number would go through onUpgrade instead.
     */
    public MessageDatabase(Context context) {
        super(context, "MessageInfo.db", null, 1);
        this.context = context;
    }

    /**
     * Builds one ChatRequest per LikeMessage row, in the order SQLite returns them. The columns
     * are packed into ChatRequest fields as follows: msgId into message, the text into response,
     * the like, dislike and reply counts into userId, chatId and groupId, and the timestamp into
     * query. Returns an empty list when the table has no rows.
     */
    public ArrayList<ChatRequest> getLikedMessages() {
        ArrayList<ChatRequest> msgList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM  LikeMessage", null);

        if (cursor.moveToFirst()) {
            do {
                ChatRequest iceBreaker = new ChatRequest();
                //get chat message
                iceBreaker.setMessage(cursor.getString(cursor.getColumnIndex("msgId")));
                iceBreaker.setResponse(cursor.getString(cursor.getColumnIndex("messaage")));

                iceBreaker.setUserId(cursor.getString(cursor.getColumnIndex("likes")));
                iceBreaker.setChatId(cursor.getString(cursor.getColumnIndex("dislikes")));
                iceBreaker.setGroupId(cursor.getString(cursor.getColumnIndex("replycount")));

                iceBreaker.setQuery(cursor.getString(cursor.getColumnIndex("createdAt")));

                //get chat user
                Cursor cursorUser = db.rawQuery("SELECT * FROM  User where userId = ?", new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex("userId")))});
                // A second cursor is opened for each liked row, so N liked messages cost N+1
                // queries. It is closed before the next row so that open cursors do not pile up.
                // If no User row matches, the message is added without a user.
                if (cursorUser.moveToFirst()) {
                    ChatUser user = new ChatUser();
                    // Only five User columns are read here, mapped the same shifted way that
                    // saveLikeMessage writes them: userId into name, name into email, email into
                    // address, imagePath into phone and gcmTokenId into status.
                    user.setName(cursorUser.getString(cursorUser.getColumnIndex("userId")));
                    user.setEmail(cursorUser.getString(cursorUser.getColumnIndex("name")));
                    user.setAddress(cursorUser.getString(cursorUser.getColumnIndex("email")));
                    user.setPhone(cursorUser.getString(cursorUser.getColumnIndex("imagePath")));
                    user.setStatus(cursorUser.getString(cursorUser.getColumnIndex("gcmTokenId")));
                    iceBreaker.setUser(user);
                }
                cursorUser.close();

                msgList.add(iceBreaker);

            } while (cursor.moveToNext());
        }
        // Closed whether or not a row was found.
        cursor.close();
        db.close();

        return msgList;
    }

    /**
     * Inserts the liked message and its sender while the database is open once. With
     * CONFLICT_IGNORE, a msgId already in LikeMessage or a userId already in User leaves the
     * stored row as it was, so sender details saved earlier by saveMessage or saveUser are kept.
     * getUser must return a ChatUser, because its name becomes the userId key.
     */
    public void saveLikeMessage(ChatRequest iceBreaker) {
        ChatUser user = iceBreaker.getUser();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("msgId", iceBreaker.getMessage());
        cv.put("messaage", iceBreaker.getResponse());

        cv.put("userId", user.getName());
        cv.put("createdAt", iceBreaker.getQuery());


        // The three counts travel in ChatRequest's userId, chatId and groupId fields, matching how
        // getLikedMessages reads them back.
        cv.put("likes", iceBreaker.getUserId());
        cv.put("dislikes", iceBreaker.getChatId());
        cv.put("replycount", iceBreaker.getGroupId());

        db.insertWithOnConflict("LikeMessage", null, cv, SQLiteDatabase.CONFLICT_IGNORE);

        ContentValues cvUser = new ContentValues();
        cvUser.put("userId", user.getName());
        cvUser.put("name", user.getEmail());
        cvUser.put("email", user.getAddress());
        cvUser.put("gcmTokenId", user.getStatus());
        cvUser.put("imagePath", user.getPhone());

        db.insertWithOnConflict("User", null, cvUser, SQLiteDatabase.CONFLICT_IGNORE);
        db.close();

    }


    /**
     * Upserts all twelve User columns from a ChatUser. CONFLICT_REPLACE deletes any row with the
     * same userId before inserting, so a field that is null in the argument becomes null in the
     * table instead of keeping its old value. The relation column, which getBlockedUsers and
     * getFriends filter on, comes from getWebsite.
     */
    public void saveUser(ChatUser user) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cvUser = new ContentValues();
        cvUser.put("userId", user.getName());
        cvUser.put("name", user.getEmail());
        cvUser.put("email", user.getAddress());
        cvUser.put("gcmTokenId", user.getStatus());
        cvUser.put("relation", user.getWebsite());
        cvUser.put("imagePath", user.getPhone());
        cvUser.put("status", user.getCity());
        cvUser.put("phone", user.getAvatarUrl());
        cvUser.put("sex", user.getCountry());
        cvUser.put("dob", user.getOccupation());
        cvUser.put("about", user.getNickname());
        // getAge goes into last_msg_id, the one INTEGER column, which defaults to 0. The read
        // methods return it through setAge via getInt.
        cvUser.put("last_msg_id", user.getAge());

        db.insertWithOnConflict("User", null, cvUser, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();

    }

    /**
     * Removes the liked row with this msgId, if there is one; an unknown id deletes nothing. The
     * sender's User row is kept. String.valueOf turns a null argument into the text "null", which
     * is then matched as a literal id.
     */
    public void deleteLikeMessage(String msg_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String delTopBids = "DELETE FROM LikeMessage WHERE msgId = ? ";
        db.execSQL(delTopBids, new Object[]{String.valueOf(msg_id)});
        db.close();
    }


    /**
     * Returns every User row whose relation is exactly 'Block', with all twelve columns mapped
     * into ChatUser. The list is then sorted by getEmail, which holds the name column, using
     * String.compareTo. That comparison is case-sensitive, so "Zed" sorts before "amy".
     */
    public ArrayList<ChatUser> getBlockedUsers() {
        ArrayList<ChatUser> userArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM User WHERE relation = 'Block'", null);

        if (cursor.moveToFirst()) {
            do {
                ChatUser user = new ChatUser();
                user.setName(cursor.getString(cursor.getColumnIndex("userId")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("name")));
                user.setAddress(cursor.getString(cursor.getColumnIndex("email")));
                user.setPhone(cursor.getString(cursor.getColumnIndex("imagePath")));
                user.setWebsite(cursor.getString(cursor.getColumnIndex("relation")));
                user.setAvatarUrl(cursor.getString(cursor.getColumnIndex("phone")));
                user.setCountry(cursor.getString(cursor.getColumnIndex("sex")));
                user.setOccupation(cursor.getString(cursor.getColumnIndex("dob")));
                user.setCity(cursor.getString(cursor.getColumnIndex("status")));
                user.setNickname(cursor.getString(cursor.getColumnIndex("about")));
                user.setStatus(cursor.getString(cursor.getColumnIndex("gcmTokenId")));
                user.setAge(cursor.getInt(cursor.getColumnIndex("last_msg_id")));

                userArrayList.add(user);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // Sort users list by name
        Collections.sort(userArrayList, new Comparator<ChatUser>() {
            @Override
            public int compare(ChatUser chatUser, ChatUser t1) {
                return chatUser.getEmail().compareTo(t1.getEmail());
            }
        });

        return userArrayList;
    }


    /**
     * Returns the messages whose toUserId equals the argument, with toUserId placed in sessionId.
     * createdAt is a TEXT column, so ORDER BY compares characters left to right: "10" comes before
     * "9". Timestamps therefore sort in time order only if they share one fixed-width format.
     */
    public ArrayList<ChatRequest> getMessagesForUser(String toUserId) {
        ArrayList<ChatRequest> msgList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM  Message WHERE toUserId = ? ORDER BY createdAt ASC", new String[]{String.valueOf(toUserId)});

        if (cursor.moveToFirst()) {
            do {
                ChatRequest iceBreaker = new ChatRequest();
                //get chat message
                iceBreaker.setMessage(cursor.getString(cursor.getColumnIndex("msgId")));
                iceBreaker.setResponse(cursor.getString(cursor.getColumnIndex("messaage")));
                iceBreaker.setSessionId(cursor.getString(cursor.getColumnIndex("toUserId")));
                iceBreaker.setQuery(cursor.getString(cursor.getColumnIndex("createdAt")));

                //get chat user
                Cursor cursorUser = db.rawQuery("SELECT * FROM  User where userId = ?", new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex("userId")))});
                // Unlike getLikedMessages, all twelve user columns are read here. A message whose
                // sender has no User row is returned without a user.
                if (cursorUser.moveToFirst()) {
                    ChatUser user = new ChatUser();
                    user.setName(cursorUser.getString(cursorUser.getColumnIndex("userId")));
                    user.setEmail(cursorUser.getString(cursorUser.getColumnIndex("name")));
                    user.setAddress(cursorUser.getString(cursorUser.getColumnIndex("email")));
                    user.setPhone(cursorUser.getString(cursorUser.getColumnIndex("imagePath")));
                    user.setWebsite(cursorUser.getString(cursorUser.getColumnIndex("relation")));
                    user.setAvatarUrl(cursorUser.getString(cursorUser.getColumnIndex("phone")));
                    user.setCountry(cursorUser.getString(cursorUser.getColumnIndex("sex")));
                    user.setOccupation(cursorUser.getString(cursorUser.getColumnIndex("dob")));
                    user.setCity(cursorUser.getString(cursorUser.getColumnIndex("status")));
                    user.setNickname(cursorUser.getString(cursorUser.getColumnIndex("about")));
                    user.setStatus(cursorUser.getString(cursorUser.getColumnIndex("gcmTokenId")));
                    user.setAge(cursorUser.getInt(cursorUser.getColumnIndex("last_msg_id")));

                    iceBreaker.setUser(user);
                }
                cursorUser.close();

                msgList.add(iceBreaker);

            } while (cursor.moveToNext());
        }
        // As in getLikedMessages, closed whether or not rows exist.
        cursor.close();
        db.close();

        return msgList;
    }


    /**
     * Replaces any Message row with the same msgId, then upserts the sender with CONFLICT_REPLACE,
     * so the latest save wins for both tables. The sender's name supplies the userId key. likes,
     * dislikes and replycount are not written, so they stay null in Message.
     */
    public void saveMessage(ChatRequest iceBreaker) {
        ChatUser user = iceBreaker.getUser();
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("msgId", iceBreaker.getMessage());
        cv.put("messaage", iceBreaker.getResponse());
        cv.put("toUserId", iceBreaker.getSessionId());
        cv.put("userId", iceBreaker.getUser().getName());
        cv.put("createdAt", iceBreaker.getQuery());

        db.insertWithOnConflict("Message", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        ContentValues cvUser = new ContentValues();
        cvUser.put("userId", user.getName());
        cvUser.put("name", user.getEmail());
        cvUser.put("email", user.getAddress());
        cvUser.put("gcmTokenId", user.getStatus());
        cvUser.put("relation", user.getWebsite());
        cvUser.put("imagePath", user.getPhone());
        cvUser.put("status", user.getCity());
        cvUser.put("phone", user.getAvatarUrl());
        cvUser.put("sex", user.getCountry());
        cvUser.put("dob", user.getOccupation());
        cvUser.put("about", user.getNickname());
        cvUser.put("last_msg_id", user.getAge());


        db.insertWithOnConflict("User", null, cvUser, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();

    }

    /**
     * Returns User rows whose relation is 'Friend', leaving out the row whose userId equals guid
     * so the caller's own record is excluded. The list is sorted by the name column with the same
     * case-sensitive compareTo as getBlockedUsers.
     */
    public ArrayList<ChatUser> getFriends(String guid) {
        ArrayList<ChatUser> userArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM User WHERE userId != ? AND relation = 'Friend'", new String[]{String.valueOf(guid)});

        if (cursor.moveToFirst()) {
            do {
                ChatUser user = new ChatUser();
                user.setName(cursor.getString(cursor.getColumnIndex("userId")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("name")));
                user.setAddress(cursor.getString(cursor.getColumnIndex("email")));
                user.setPhone(cursor.getString(cursor.getColumnIndex("imagePath")));
                user.setWebsite(cursor.getString(cursor.getColumnIndex("relation")));
                user.setAvatarUrl(cursor.getString(cursor.getColumnIndex("phone")));
                user.setCountry(cursor.getString(cursor.getColumnIndex("sex")));
                user.setOccupation(cursor.getString(cursor.getColumnIndex("dob")));
                user.setCity(cursor.getString(cursor.getColumnIndex("status")));
                user.setNickname(cursor.getString(cursor.getColumnIndex("about")));
                user.setStatus(cursor.getString(cursor.getColumnIndex("gcmTokenId")));
                user.setAge(cursor.getInt(cursor.getColumnIndex("last_msg_id")));

                userArrayList.add(user);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // Sort users list by name
        Collections.sort(userArrayList, new Comparator<ChatUser>() {
            @Override
            public int compare(ChatUser chatUser, ChatUser t1) {
                return chatUser.getEmail().compareTo(t1.getEmail());
            }
        });

        return userArrayList;
    }

    /**
     * Runs when the database file is first created and when onUpgrade calls it. Message and
     * LikeMessage share one column layout keyed by msgId, and User is keyed by userId. These
     * column names must match the literals the read and save methods use, messaage included.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //create tables
        String squery = " CREATE TABLE IF NOT EXISTS Message(msgId" + " TEXT primary key not null ,"
                + "messaage" + " TEXT ,"
                + "toUserId" + " TEXT ,"
                + "userId" + " TEXT ,"
                + "likes" + " TEXT ,"
                + "dislikes" + " TEXT ,"
                + "replycount" + " TEXT ,"

                + "createdAt" + " TEXT  )";
        db.execSQL(squery);

        squery = " CREATE TABLE IF NOT EXISTS LikeMessage(msgId" + " TEXT primary key not null ,"
                + "messaage" + " TEXT ,"
                + "toUserId" + " TEXT ,"
                + "userId" + " TEXT ,"
                + "likes" + " TEXT ,"
                + "dislikes" + " TEXT ,"
                + "replycount" + " TEXT ,"
                + "createdAt" + " TEXT  )";
        db.execSQL(squery);

        squery = " CREATE TABLE IF NOT EXISTS User(userId" + " TEXT primary key not null ,"
                + "name" + " TEXT ,"
                + "email" + " TEXT ,"
                + "imagePath" + " TEXT ,"
                + "relation" + " TEXT ,"
                + "phone" + " TEXT ,"
                + "sex" + " TEXT ,"
                + "status" + " TEXT ,"
                + "about" + " TEXT ,"
                + "dob" + " TEXT ,"
                + "last_msg_id" + " INTEGER DEFAULT 0 ,"
                + "gcmTokenId" + " TEXT  )";
        db.execSQL(squery);

        // EXAMTABLE_NAME is created here and dropped in onUpgrade; no method of this class reads
        // or writes it.
        squery = " CREATE TABLE IF NOT EXISTS EXAMTABLE_NAME(examName" + " TEXT primary key not null ,"
                + "examType" + " TEXT,"
                + "attempted" + " TEXT  )";
        db.execSQL(squery);

    }

    /**
     * Any version change drops all four tables and rebuilds them empty. Every stored message, like
     * and user is lost, because no rows are carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "Message");
        db.execSQL("DROP TABLE IF EXISTS " + "User");
        db.execSQL("DROP TABLE IF EXISTS " + "EXAMTABLE_NAME");
        db.execSQL("DROP TABLE IF EXISTS " + "LikeMessage");
        onCreate(db);
    }


}
