/*
 * Keeps the app's local SQLite store in school.db. It holds one table each for student, teacher
 * and driver profiles, two notification tables with title, message, image and tag, and eleven
 * per-category tables that hold only a tag and a status. SQLiteOpenHelper builds the schema
 * through onCreate; when the stored version is below 2, onUpgrade drops every table and rebuilds
 * it, so local rows do not survive a version change. Insert methods append rows, the get…Details
 * methods turn one profile row into a map keyed by column name, the fetch…Count methods count rows
 * whose status text is '0', and the delete methods empty one table or all of them. Most methods
 * open the database themselves and close it before returning.
 */
package app.meldazo.schoolapp.Connectivity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.HashMap;

/**
 * Table and column names in the SQL come from the constants below, except in the user_info and
 * user_teacher CREATE statements, which spell their columns out literally, so renaming one of
 * those constants also means editing onCreate by hand.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * File name handed to SQLiteOpenHelper, which keeps the database under this name in the app's
     * private database directory.
     */
    public static final String DATABASE_NAME = "school.db";
    public static final String TABLE_NAME = "user_info";
    /**
     * Integer primary key of user_info, filled by SQLite on insert; as column 0 it is skipped by
     * getUserDetails, which starts reading at index 1.
     */
    public static final String COLUMN_ID = "id";

    /**
     * user_info columns in table order after id; getUserDetails reads by position, so this order
     * must match both the CREATE statement and the indexes 1 to 14 used there.
     */
    public static final String STUDENT_ID = "student_id";
    public static final String SCHOOL_ID = "school_id";
    public static final String STUDENT_NAME = "student_name";
    public static final String STUDENT_DOB = "student_dob";
    public static final String CLASS_ID = "class_id";
    public static final String ROLL_NO = "roll_no";
    public static final String FATHER = "father";
    public static final String MOTHER = "mother";
    public static final String ADDRESS = "address";
    public static final String CONTACT = "contact";
    public static final String EMAIL = "email";
    public static final String PROFILE_PIC = "profile_pic";
    /**
     * class_id and class_div are not written by insertUserDetails; they stay NULL until
     * updateUserDetails sets them for a matching student_id.
     */
    public static final String CLASS_DIV = "class_div";
    public static final String SCHOOL_NAME = "school_name";

    /**
     * Teacher profile table keyed by new_id; the columns that follow are read back by
     * getTeacherDetails at indexes 1 to 13 in this same order.
     */
    public static final String TABLE_TEACHER = "user_teacher";
    public static final String COLUMN_NEW_ID = "new_id";

    public static final String TEACHER_ID = "teacher_id";
    public static final String SCHOOL_ID_TEACHER = "school_id_teacher";
    public static final String TEACHER_NAME = "teacher_name";
    public static final String SUBJECT = "subject";
    public static final String DESIGNATION = "designation";
    public static final String ADDRESS_TEACHER = "address_teacher";
    public static final String CONTACT_TEACHER = "contact_teacher";
    public static final String EMAIL_TEACHER = "email_teacher";
    public static final String DOB = "dob";
    public static final String JOIN_DATE = "join_date";
    public static final String QUALIFICATION = "qualification";
    public static final String PHOTO = "photo";
    public static final String SCHOOL_NAME_TEACHER = "school_name_teacher";


    /**
     * Full-content notification table whose n_id is an INTEGER PRIMARY KEY, so SQLite assigns it
     * whenever an insert leaves it out.
     */
    private static String USER_NOTIFICATIONS = "user_notifications";
    private static String N_ID = "n_id";
    private static String TITLE = "title";
    private static String MESSAGE = "message";
    private static String IMAGE_URL = "image_url";
    private static String N_TAG = "n_tag";
    private static String N_Status = "n_status";


    /**
     * Same shape as user_notifications but with NOTI-prefixed column names; it is filled, counted
     * and cleared on its own.
     */
    private static String NORMAL_NOTIFICATIONS = "normal_notifications";
    private static String NOTI_ID = "NOTI__id";
    private static String NOTI_TITLE = "NOTI_title";
    private static String NOTI_MESSAGE = "NOTI_message";
    private static String NOTI_IMAGE_URL = "NOTI_image_url";
    private static String NOTI_N_TAG = "NOTI_n_tag";
    private static String NOTI_N_Status = "NOTI_n_status";


    /**
     * From here on the eleven category tables share one shape: an integer key filled by SQLite, a
     * tag and a status text. Only the status is ever queried, by the matching fetch count method.
     */
    private static String HOMEWORK_NOTIFICATIONS = "homework_notifications";
    private static String HOMEWORK_NOTI_ID = "HOMEWORK_NOTI_id";
    private static String NOTI_HOMEWORK_TAG = "homework_n_tag";
    private static String NOTI_HOMEWORK_Status = "homework_n_status";


    private static String REPORT_NOTIFICATIONS = "report_notifications";
    private static String REPORT_NOTI_ID = "REPORT_NOTI_id";
    private static String NOTI_REPORT_TAG = "REPORT_n_tag";
    private static String NOTI_REPORT_Status = "REPORT_n_status";


    private static String LIBRARY_NOTIFICATIONS = "library_notifications";
    private static String LIBRARY_NOTI_ID = "LIBRARY_NOTI_id";
    private static String NOTI_LIBRARY_TAG = "LIBRARY_n_tag";
    private static String NOTI_LIBRARY_Status = "LIBRARY_n_status";


    private static String SYLLABUS_NOTIFICATIONS = "SYLLABUS_notifications";
    private static String SYLLABUS_NOTI_ID = "SYLLABUS_NOTI_id";
    private static String NOTI_SYLLABUS_TAG = "SYLLABUS_n_tag";
    private static String NOTI_SYLLABUS_Status = "SYLLABUS_n_status";


    private static String ATTENDANCE_NOTIFICATIONS = "ATTENDANCE_notifications";
    private static String ATTENDANCE_NOTI_ID = "ATTENDANCE_NOTI_id";
    private static String NOTI_ATTENDANCE_TAG = "ATTENDANCE_n_tag";
    private static String NOTI_ATTENDANCE_Status = "ATTENDANCE_n_status";


    private static String TIMETABLE_NOTIFICATIONS = "TIMETABLE_notifications";
    private static String TIMETABLE_NOTI_ID = "TIMETABLE_NOTI_id";
    private static String NOTI_TIMETABLE_TAG = "TIMETABLE_n_tag";
    private static String NOTI_TIMETABLE_Status = "TIMETABLE_n_status";


    private static String EXAM_NOTIFICATIONS = "EXAM_notifications";
    private static String EXAM_NOTI_ID = "EXAM_NOTI_id";
    private static String NOTI_EXAM_TAG = "EXAM_n_tag";
    private static String NOTI_EXAM_Status = "EXAM_n_status";


    private static String RESULT_NOTIFICATIONS = "RESULT_notifications";
    private static String RESULT_NOTI_ID = "RESULT_NOTI_id";
    private static String NOTI_RESULT_TAG = "RESULT_n_tag";
    private static String NOTI_RESULT_Status = "RESULT_n_status";


    private static String FEES_NOTIFICATIONS = "FEES_notifications";
    private static String FEES_NOTI_ID = "FEES_NOTI_id";
    private static String NOTI_FEES_TAG = "FEES_n_tag";
    private static String NOTI_FEES_Status = "FEES_n_status";


    private static String EVENT_NOTIFICATIONS = "EVENT_notifications";
    private static String EVENT_NOTI_ID = "EVENT_NOTI_id";
    private static String NOTI_EVENT_TAG = "EVENT_n_tag";
    private static String NOTI_EVENT_Status = "EVENT_n_status";


    private static String GALLERY_NOTIFICATIONS = "GALLERY_notifications";
    private static String GALLERY_NOTI_ID = "GALLERY_NOTI_id";
    private static String NOTI_GALLERY_TAG = "GALLERY_n_tag";
    private static String NOTI_GALLERY_Status = "GALLERY_n_status";


    /**
     * Driver profile table; DRIVER_SCHOOL_ID and DRIVER_SCHOOL_NAME carry the same names as
     * school_id and school_name in user_info, which causes no clash because they live in a
     * different table.
     */
    public static final String TABLE_DRIVER = "user_driver";
    public static final String COLUMN_DRIVER_ID = "driver_column_id";
    public static final String DRIVER_ID = "driver_id";
    public static final String DRIVER_SCHOOL_ID = "school_id";
    public static final String DRIVER_NAME = "driver_name";
    public static final String DRIVER_CONTACT = "driver_contact";
    public static final String DRIVER_IMAGE = "driver_image";
    public static final String RIDE_STATUS = "ride_status";
    public static final String DRIVER_SCHOOL_NAME = "school_name";


    Context context;

    /**
     * Shared by getUserDetails, getTeacherDetails and getDriverDetails; each assigns it from a
     * fresh query and closes it before returning, so nothing carries over between calls.
     */
    private Cursor cursor;

    public DBHelper(Context context) {
        // Version 2: a new file gets onCreate, while opening a file stored with a lower version
        // triggers onUpgrade, which wipes every table; raising this number again clears all local
        // rows on the next open.
        super(context, DATABASE_NAME, null, 2);
        this.context = context;

    }

    /**
     * Runs when school.db has no schema yet, and again from onUpgrade once every table has been
     * dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Created without IF NOT EXISTS; this works because onCreate only runs on an empty
        // database or right after onUpgrade has dropped this table.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(id INTEGER PRIMARY KEY," +
                "student_id TEXT," +
                "school_id TEXT," +
                "student_name TEXT," +
                "student_dob TEXT," +
                "class_id TEXT," +
                "roll_no TEXT," +
                "father TEXT," +
                "mother TEXT," +
                "address TEXT," +
                "contact TEXT," +
                "email TEXT," +
                "profile_pic TEXT," +
                "class_div TEXT," +
                "school_name TEXT)");


        // Column order here fixes the positions used by getTeacherDetails: teacher_id at 1, dob at
        // 9, school_name_teacher at 13.
        db.execSQL("CREATE TABLE " + TABLE_TEACHER + "(new_id INTEGER PRIMARY KEY," +
                "teacher_id TEXT," +
                "school_id_teacher TEXT," +
                "teacher_name TEXT," +
                "subject TEXT," +
                "designation TEXT," +
                "address_teacher TEXT," +
                "contact_teacher TEXT," +
                "email_teacher TEXT," +
                "dob TEXT," +
                "join_date TEXT," +
                "qualification TEXT," +
                "photo TEXT," +
                "school_name_teacher TEXT)");


        // Title, message, image, tag and status are all stored as TEXT; only n_status is ever
        // filtered on, by fetchNotificationCount.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + USER_NOTIFICATIONS + "(" + N_ID + " INTEGER PRIMARY KEY," +
                TITLE + " TEXT," + MESSAGE + " TEXT," + IMAGE_URL + " TEXT," + N_TAG + " TEXT," + N_Status + " TEXT )");


        db.execSQL("CREATE TABLE IF NOT EXISTS " + NORMAL_NOTIFICATIONS + "(" + NOTI_ID + " INTEGER PRIMARY KEY," +
                NOTI_TITLE + " TEXT," + NOTI_MESSAGE + " TEXT," + NOTI_IMAGE_URL + " TEXT," + NOTI_N_TAG + " TEXT," + NOTI_N_Status + " TEXT )");


        // Example: in an empty table, inserting tag "hw" and status "0" yields the row (1, "hw",
        // "0"), since the INTEGER PRIMARY KEY takes the next rowid.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + HOMEWORK_NOTIFICATIONS + "(" + HOMEWORK_NOTI_ID + " INTEGER PRIMARY KEY," +
                 NOTI_HOMEWORK_TAG + " TEXT," + NOTI_HOMEWORK_Status + " TEXT )");


        db.execSQL("CREATE TABLE IF NOT EXISTS " + REPORT_NOTIFICATIONS + "(" + REPORT_NOTI_ID + " INTEGER PRIMARY KEY," +
                 NOTI_REPORT_TAG + " TEXT," + NOTI_REPORT_Status + " TEXT )");


        db.execSQL("CREATE TABLE IF NOT EXISTS " + LIBRARY_NOTIFICATIONS + "(" + LIBRARY_NOTI_ID + " INTEGER PRIMARY KEY," +
                NOTI_LIBRARY_TAG + " TEXT," + NOTI_LIBRARY_Status + " TEXT )");


        db.execSQL("CREATE TABLE IF NOT EXISTS " + SYLLABUS_NOTIFICATIONS + "(" + SYLLABUS_NOTI_ID + " INTEGER PRIMARY KEY," +
                 NOTI_SYLLABUS_TAG + " TEXT," + NOTI_SYLLABUS_Status + " TEXT )");


        db.execSQL("CREATE TABLE IF NOT EXISTS " + ATTENDANCE_NOTIFICATIONS + "(" + ATTENDANCE_NOTI_ID + " INTEGER PRIMARY KEY," +
                NOTI_ATTENDANCE_TAG + " TEXT," + NOTI_ATTENDANCE_Status + " TEXT )");


        db.execSQL("CREATE TABLE IF NOT EXISTS " + TIMETABLE_NOTIFICATIONS + "(" + TIMETABLE_NOTI_ID + " INTEGER PRIMARY KEY," +
                 NOTI_TIMETABLE_TAG + " TEXT," + NOTI_TIMETABLE_Status + " TEXT )");



        db.execSQL("CREATE TABLE IF NOT EXISTS " + EXAM_NOTIFICATIONS + "(" + EXAM_NOTI_ID + " INTEGER PRIMARY KEY," +
                 NOTI_EXAM_TAG + " TEXT," + NOTI_EXAM_Status + " TEXT )");



        db.execSQL("CREATE TABLE IF NOT EXISTS " + RESULT_NOTIFICATIONS + "(" + RESULT_NOTI_ID + " INTEGER PRIMARY KEY," +
                 NOTI_RESULT_TAG + " TEXT," + NOTI_RESULT_Status + " TEXT )");


        db.execSQL("CREATE TABLE IF NOT EXISTS " + FEES_NOTIFICATIONS + "(" + FEES_NOTI_ID + " INTEGER PRIMARY KEY," +
                NOTI_FEES_TAG + " TEXT," + NOTI_FEES_Status + " TEXT )");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + EVENT_NOTIFICATIONS + "(" + EVENT_NOTI_ID + " INTEGER PRIMARY KEY," +
                NOTI_EVENT_TAG + " TEXT," + NOTI_EVENT_Status + " TEXT )");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + GALLERY_NOTIFICATIONS + "(" + GALLERY_NOTI_ID + " INTEGER PRIMARY KEY," +
                NOTI_GALLERY_TAG + " TEXT," + NOTI_GALLERY_Status + " TEXT )");


        // Column order fixes the positions used by getDriverDetails: driver_id at 1, ride_status
        // at 6, school_name at 7.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DRIVER + "(" + COLUMN_DRIVER_ID + " INTEGER PRIMARY KEY," +
                DRIVER_ID + " TEXT," + DRIVER_SCHOOL_ID + " TEXT," +
                DRIVER_NAME + " TEXT," +
                DRIVER_CONTACT + " TEXT," +
                DRIVER_IMAGE + " TEXT," +
                RIDE_STATUS + " TEXT," +
                DRIVER_SCHOOL_NAME + " TEXT )");

    }

    /**
     * Both version arguments are ignored: every upgrade, from whatever older version, ends in the
     * same empty schema rebuilt by onCreate, so cached profiles and notifications must be inserted
     * again afterwards.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

        // DROP IF EXISTS lets the rebuild go on even when the older file lacked some of these
        // tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEACHER);
        db.execSQL("DROP TABLE IF EXISTS " + USER_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + NORMAL_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + HOMEWORK_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + REPORT_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + LIBRARY_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + SYLLABUS_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + ATTENDANCE_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TIMETABLE_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + EXAM_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + RESULT_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + FEES_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + EVENT_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + GALLERY_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DRIVER);
        // Recreates all sixteen tables on the same handle, inside the upgrade the helper is
        // running.
        onCreate(db);
    }


    /**
     * Appends a student row with an SQLite-assigned id rather than replacing an earlier one;
     * getUserDetails reads back only the first row its query returns. A null argument is stored as
     * NULL.
     */
    public void insertUserDetails(String student_id, String school_id, String student_name, String student_dob,
                                  String roll_no, String father, String mother, String address, String contact,
                                  String email, String profile_pic, String school_name) {
        // Opens or reuses a writable handle; this method closes it again once the insert is done.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(STUDENT_ID, student_id);
        contentValues.put(SCHOOL_ID, school_id);
        contentValues.put(STUDENT_NAME, student_name);
        contentValues.put(STUDENT_DOB, student_dob);
        contentValues.put(ROLL_NO, roll_no);
        contentValues.put(FATHER, father);
        contentValues.put(MOTHER, mother);
        contentValues.put(ADDRESS, address);
        contentValues.put(CONTACT, contact);
        contentValues.put(EMAIL, email);
        contentValues.put(PROFILE_PIC, profile_pic);
        contentValues.put(SCHOOL_NAME, school_name);

        // insert returns the new row id, or -1 on error, and that result is not used here.
        db.insert(TABLE_NAME, null, contentValues);
        // After this close, the next getWritableDatabase or getReadableDatabase call on the helper
        // opens a fresh handle.
        db.close();
    }

    /**
     * Appends one teacher row; the thirteen arguments map one-to-one to the columns after new_id,
     * which SQLite assigns.
     */
    public void insertTeacherDetails(String teacher_id, String school_id_teacher, String teacher_name, String subject,
                                     String designation, String address_teacher, String contact_teacher, String email_teacher,
                                     String dob, String join_date, String qualification, String photo, String school_name_teacher) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(TEACHER_ID, teacher_id);
        contentValues.put(SCHOOL_ID_TEACHER, school_id_teacher);
        contentValues.put(TEACHER_NAME, teacher_name);
        contentValues.put(SUBJECT, subject);
        contentValues.put(DESIGNATION, designation);
        contentValues.put(ADDRESS_TEACHER, address_teacher);
        contentValues.put(CONTACT_TEACHER, contact_teacher);
        contentValues.put(EMAIL_TEACHER, email_teacher);
        contentValues.put(DOB, dob);
        contentValues.put(JOIN_DATE, join_date);
        contentValues.put(QUALIFICATION, qualification);
        contentValues.put(PHOTO, photo);
        contentValues.put(SCHOOL_NAME_TEACHER, school_name_teacher);

        // As with the student insert, the returned row id is not used.
        db.insert(TABLE_TEACHER, null, contentValues);
        db.close();
    }

    /**
     * Appends one driver row; school_id and driver_school_name land in the school_id and
     * school_name columns of user_driver.
     */
    public void insertDriverDetails(String driver_id, String school_id, String driver_name, String driver_contact, String driver_image,
                                    String ride_status, String driver_school_name) {


        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(DRIVER_ID, driver_id);
        contentValues.put(DRIVER_SCHOOL_ID, school_id);
        contentValues.put(DRIVER_NAME, driver_name);
        contentValues.put(DRIVER_CONTACT, driver_contact);
        contentValues.put(DRIVER_IMAGE, driver_image);
        contentValues.put(RIDE_STATUS, ride_status);
        contentValues.put(DRIVER_SCHOOL_NAME, driver_school_name);

        // Closes the handle, like the other two profile inserts.
        db.insert(TABLE_DRIVER, null, contentValues);
        db.close();
    }


    /**
     * Adds a row to normal_notifications; the status argument decides whether
     * fetchNormalNotificationCount counts it, since that count matches only the text '0'.
     */
    public void insertUser_Normal_Notification(String title, String message, String image_url, String n_tag, String n_status)
    {
        // An SQLiteException, for example from opening the database, is caught with no action, so
        // the call returns normally whether or not a row was written; insert itself signals errors
        // through its return value rather than by throwing.
        try
        {
            // Unlike the profile inserts, this method does not close the database after writing.
            SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
            ContentValues contentValues=new ContentValues();
            contentValues.put(NOTI_TITLE,title);
            contentValues.put(NOTI_MESSAGE,message);
            contentValues.put(NOTI_IMAGE_URL,image_url);
            contentValues.put(NOTI_N_TAG,n_tag);
            contentValues.put(NOTI_N_Status,n_status);

            sqLiteDatabase.insert(NORMAL_NOTIFICATIONS,null,contentValues);

         }
        catch (SQLiteException e)
        {

        }
        finally
        {

        }
    }


    /**
     * Adds a row to user_notifications, which fetchNotificationCount counts and
     * DeleteParentsNotifications clears.
     */
    public void insertUser_Notification(String title,String message,String image_url,String n_tag,String n_status) {


        // Same exception handling as the other notification inserts: an SQLiteException is caught
        // and the method returns without rethrowing.
        try
        {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(TITLE, title);
            contentValues.put(MESSAGE, message);
            contentValues.put(IMAGE_URL, image_url);
            contentValues.put(N_TAG, n_tag);
            contentValues.put(N_Status, n_status);

            sqLiteDatabase.insert(USER_NOTIFICATIONS, null, contentValues);
    }
        catch (SQLiteException e)
        {

        }
        finally
        {

        }
    }


    /**
     * Adds one homework tag/status row; e.g. status "0" raises fetchHomeworkNotificationCount by
     * one, while "1" leaves it unchanged.
     */
    public void insert_homework_Notification(String n_tag,String n_status) {


        try
        {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(NOTI_HOMEWORK_TAG, n_tag);
            contentValues.put(NOTI_HOMEWORK_Status, n_status);
            sqLiteDatabase.insert(HOMEWORK_NOTIFICATIONS, null, contentValues);

        }
        catch (SQLiteException e)
        {

        }
        finally
        {

        }
    }


    /**
     * Adds one report tag/status row, counted by fetchReportNotificationCount when the status is
     * "0".
     */
    public void insert_report_Notification(String n_tag,String n_status)
    {


        try
        {
            SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
            ContentValues contentValues=new ContentValues();
            contentValues.put(NOTI_REPORT_TAG,n_tag);
            contentValues.put(NOTI_REPORT_Status,n_status);
            sqLiteDatabase.insert(REPORT_NOTIFICATIONS,null,contentValues);


        }
        catch (SQLiteException e)
        {

        }
        finally
        {

        }
    }


    /**
     * Adds one library tag/status row, counted by fetchLibrarykNotificationCount when the status
     * is "0" and removed by DeleteLibraryNotifications.
     */
    public void insert_library_Notification(String n_tag,String n_status) {


        try
        {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(NOTI_LIBRARY_TAG, n_tag);
            contentValues.put(NOTI_LIBRARY_Status, n_status);
            sqLiteDatabase.insert(LIBRARY_NOTIFICATIONS, null, contentValues);


        }
        catch (SQLiteException e)
        {

        }
        finally
        {

        }

    }

    /**
     * Adds one syllabus tag/status row; the database stays open afterwards, as in every
     * notification insert.
     */
    public void insert_syllabus_Notification(String n_tag,String n_status) {


        try
        {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(NOTI_SYLLABUS_TAG, n_tag);
            contentValues.put(NOTI_SYLLABUS_Status, n_status);
            sqLiteDatabase.insert(SYLLABUS_NOTIFICATIONS, null, contentValues);

        } catch (SQLiteException e) {

        } finally {

        }
    }

    /**
     * Adds one attendance tag/status row, counted by fetchAttendanceNotificationCount when the
     * status is "0".
     */
    public void insert_attendance_Notification(String n_tag,String n_status) {


        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(NOTI_ATTENDANCE_TAG, n_tag);
            contentValues.put(NOTI_ATTENDANCE_Status, n_status);
            sqLiteDatabase.insert(ATTENDANCE_NOTIFICATIONS, null, contentValues);

        } catch (SQLiteException e) {

        } finally {

        }
    }

    /**
     * Adds one timetable tag/status row, cleared again by DeleteTimetableeNotifications.
     */
    public void insert_timetable_Notification(String n_tag,String n_status) {


        try
        {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(NOTI_TIMETABLE_TAG, n_tag);
            contentValues.put(NOTI_TIMETABLE_Status, n_status);
            sqLiteDatabase.insert(TIMETABLE_NOTIFICATIONS, null, contentValues);


        } catch (SQLiteException e) {

        } finally {

        }
    }

    /**
     * Adds one exam tag/status row; a null status is stored as NULL, which the '0' comparison in
     * fetchExamNotificationCount never matches.
     */
    public void insert_exam_Notification(String n_tag,String n_status) {


        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(NOTI_EXAM_TAG, n_tag);
            contentValues.put(NOTI_EXAM_Status, n_status);
            sqLiteDatabase.insert(EXAM_NOTIFICATIONS, null, contentValues);


        } catch (SQLiteException e) {

        } finally {

        }
    }

    /**
     * Adds one result tag/status row, counted by fetchResultNotificationCount when the status is
     * "0".
     */
    public void insert_result_Notification(String n_tag,String n_status) {


        try
        {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(NOTI_RESULT_TAG, n_tag);
            contentValues.put(NOTI_RESULT_Status, n_status);
            sqLiteDatabase.insert(RESULT_NOTIFICATIONS, null, contentValues);

        }
        catch (SQLiteException e)
        {

        }
        finally
        {

        }
    }

    /**
     * Adds one fees tag/status row, counted by fetchFeesNotificationCount when the status is "0".
     */
    public void insert_fees_Notification(String n_tag,String n_status)
    {
        try
        {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(NOTI_FEES_TAG, n_tag);
            contentValues.put(NOTI_FEES_Status, n_status);
            sqLiteDatabase.insert(FEES_NOTIFICATIONS, null, contentValues);
         }
        catch (SQLiteException e)
        {

        }
        finally
        {

        }
    }


    /**
     * Adds one event tag/status row, counted by fetchEventNotificationCount and cleared by
     * DeleteEventsNotifications.
     */
    public void insert_event_Notification(String n_tag,String n_status)
    {
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(NOTI_EVENT_TAG, n_tag);
            contentValues.put(NOTI_EVENT_Status, n_status);
            sqLiteDatabase.insert(EVENT_NOTIFICATIONS, null, contentValues);

        } catch (SQLiteException e) {

        } finally {

        }
    }


    /**
     * Adds one gallery tag/status row, counted by fetchGalleryNotificationCount when the status is
     * "0".
     */
    public void insert_gallery_Notification(String n_tag,String n_status)
    {
        try
        {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(NOTI_GALLERY_TAG, n_tag);
            contentValues.put(NOTI_GALLERY_Status, n_status);
            sqLiteDatabase.insert(GALLERY_NOTIFICATIONS, null, contentValues);


        }
        catch (SQLiteException e)
        {

        }
        finally
        {

        }
    }


    /**
     * Returns an empty map when user_info has no rows; otherwise it returns the first row the
     * query yields, keyed by column name. Values are read by position, so class_id at 5 and
     * class_div at 13 come back null until updateUserDetails has run.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Uses SELECT * with no WHERE or ORDER BY, so only the first row the cursor returns is
            // read.
            cursor = db.rawQuery("SELECT  * FROM " + TABLE_NAME, null);
            try {
                // On a fresh cursor, moveToNext moves to the first row and returns false for an
                // empty result, which skips every put and leaves the map empty.
                if (cursor.moveToNext()) {

                    if(cursor.getCount()>0)
                    {
                        user.put("student_id", cursor.getString(1));
                        user.put("school_id", cursor.getString(2));
                        user.put("student_name", cursor.getString(3));
                        user.put("student_dob", cursor.getString(4));
                        user.put("class_id", cursor.getString(5));
                        user.put("roll_no", cursor.getString(6));
                        user.put("father", cursor.getString(7));
                        user.put("mother", cursor.getString(8));
                        user.put("address", cursor.getString(9));
                        user.put("contact", cursor.getString(10));
                        user.put("email", cursor.getString(11));
                        user.put("profile_pic", cursor.getString(12));
                        user.put("class_div", cursor.getString(13));
                        user.put("school_name", cursor.getString(14));


                    }
                }
            } finally {
                // The cursor is closed in the inner finally and the database in the outer one, so
                // both are released even if a getString call throws; close failures are only
                // printed.
                try {
                    cursor.close();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        } finally {
            try {
                // The returned map holds plain strings, so it stays usable after the database is
                // closed here.
                db.close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return user;
    }


    /**
     * Same flow as getUserDetails over user_teacher: an empty map when the table is empty,
     * otherwise the first row keyed by the teacher column names.
     */
    public HashMap<String, String> getTeacherDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Positions 1 to 13 below follow the column order in the user_teacher CREATE
            // statement; index 0, new_id, is not returned.
            cursor = db.rawQuery("SELECT  * FROM " + TABLE_TEACHER, null);
            try {
                if (cursor.moveToNext()) {

                    if(cursor.getCount()>0)
                    {
                        user.put("teacher_id", cursor.getString(1));
                        user.put("school_id_teacher", cursor.getString(2));
                        user.put("teacher_name", cursor.getString(3));
                        user.put("subject", cursor.getString(4));
                        user.put("designation", cursor.getString(5));
                        user.put("address_teacher", cursor.getString(6));
                        user.put("contact_teacher", cursor.getString(7));
                        user.put("email_teacher", cursor.getString(8));
                        user.put("dob", cursor.getString(9));
                        user.put("join_date", cursor.getString(10));
                        user.put("qualification", cursor.getString(11));
                        user.put("photo", cursor.getString(12));
                        user.put("school_name_teacher", cursor.getString(13));
                    }
                }
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        } finally {
            try {
                db.close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return user;
    }

    /**
     * Same flow over user_driver; the map keys "school_id" and "school_name" here refer to the
     * driver table's columns, not to user_info.
     */
    public HashMap<String, String> getDriverDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            // Positions 1 to 7 below follow the user_driver CREATE order, skipping
            // driver_column_id at 0.
            cursor = db.rawQuery("SELECT  * FROM " + TABLE_DRIVER, null);
            try
            {
                if (cursor.moveToNext())
                {
                    if(cursor.getCount()>0)
                    {
                        user.put("driver_id", cursor.getString(1));
                        user.put("school_id", cursor.getString(2));
                        user.put("driver_name", cursor.getString(3));
                        user.put("driver_contact", cursor.getString(4));
                        user.put("driver_image", cursor.getString(5));
                        user.put("ride_status", cursor.getString(6));
                        user.put("school_name", cursor.getString(7));
                    }
                }
            }
            finally
            {
                try
                {
                    cursor.close();
                }
                catch (Exception ignore)
                {
                    ignore.printStackTrace();
                }
            }
        }
        finally
        {
            try
            {
                // As in the other two readers, the database is closed even when reading fails.
                db.close();
            }
            catch (Exception ignore)
            {
                ignore.printStackTrace();
            }
        }
        return user;
    }


    /**
     * simpleQueryForLong returns the single COUNT(*) value. Status is compared as text, so only
     * rows stored with exactly "0" count; statuses "0", "1", "0" give 2, and an empty table gives
     * 0.
     */
    public long fetchNotificationCount() {
        String sql = "SELECT COUNT(*) FROM " + USER_NOTIFICATIONS + " WHERE " + N_Status + " = '0'";
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        db.close();
        return count;
    }


    /**
     * Counts rows in normal_notifications whose status text is '0'; the result is 0 for an empty
     * table.
     */
    public long fetchNormalNotificationCount() {
        String sql = "SELECT COUNT(*) FROM " + NORMAL_NOTIFICATIONS + " WHERE " + NOTI_N_Status + " = '0'";
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        db.close();
        return count;
    }


    /**
     * Counts homework rows with status '0'; each category count follows the same compile, query
     * and close steps.
     */
    public long fetchHomeworkNotificationCount() {
        String sql = "SELECT COUNT(*) FROM " + HOMEWORK_NOTIFICATIONS + " WHERE " + NOTI_HOMEWORK_Status + " = '0'";
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        db.close();
        return count;
    }

    /**
     * Counts report rows with status '0'.
     */
    public long fetchReportNotificationCount() {
        String sql = "SELECT COUNT(*) FROM " + REPORT_NOTIFICATIONS + " WHERE " + NOTI_REPORT_Status + " = '0'";
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        db.close();
        return count;
    }

    /**
     * Counts library rows with status '0'.
     */
    public long fetchLibrarykNotificationCount() {
        String sql = "SELECT COUNT(*) FROM " + LIBRARY_NOTIFICATIONS + " WHERE " + NOTI_LIBRARY_Status + " = '0'";
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        db.close();
        return count;
    }

    /**
     * Counts syllabus rows with status '0'.
     */
    public long fetchSyllabusNotificationCount() {
        String sql = "SELECT COUNT(*) FROM " + SYLLABUS_NOTIFICATIONS + " WHERE " + NOTI_SYLLABUS_Status + " = '0'";
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        db.close();
        return count;
    }

    /**
     * Counts attendance rows with status '0'.
     */
    public long fetchAttendanceNotificationCount() {
        String sql = "SELECT COUNT(*) FROM " + ATTENDANCE_NOTIFICATIONS + " WHERE " + NOTI_ATTENDANCE_Status + " = '0'";
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        db.close();
        return count;
    }

    /**
     * Counts timetable rows with status '0'.
     */
    public long fetchTimetableNotificationCount() {
        String sql = "SELECT COUNT(*) FROM " + TIMETABLE_NOTIFICATIONS + " WHERE " + NOTI_TIMETABLE_Status + " = '0'";
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        db.close();
        return count;
    }

    /**
     * Counts exam rows with status '0'.
     */
    public long fetchExamNotificationCount() {
        String sql = "SELECT COUNT(*) FROM " + EXAM_NOTIFICATIONS + " WHERE " + NOTI_EXAM_Status + " = '0'";
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        db.close();
        return count;
    }

    /**
     * Counts result rows with status '0'.
     */
    public long fetchResultNotificationCount() {
        String sql = "SELECT COUNT(*) FROM " + RESULT_NOTIFICATIONS + " WHERE " + NOTI_RESULT_Status + " = '0'";
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        db.close();
        return count;
    }

    /**
     * Counts fees rows with status '0'.
     */
    public long fetchFeesNotificationCount() {
        String sql = "SELECT COUNT(*) FROM " + FEES_NOTIFICATIONS + " WHERE " + NOTI_FEES_Status + " = '0'";
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        db.close();
        return count;
    }

    /**
     * Counts event rows with status '0'.
     */
    public long fetchEventNotificationCount() {
        String sql = "SELECT COUNT(*) FROM " + EVENT_NOTIFICATIONS + " WHERE " + NOTI_EVENT_Status + " = '0'";
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        db.close();
        return count;
    }

    /**
     * Counts gallery rows with status '0'.
     */
    public long fetchGalleryNotificationCount() {
        String sql = "SELECT COUNT(*) FROM " + GALLERY_NOTIFICATIONS + " WHERE " + NOTI_GALLERY_Status + " = '0'";
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        db.close();
        return count;
    }


    /**
     * Sets class_id and class_div on every user_info row whose student_id equals stud_id; a
     * stud_id with no match changes nothing and logs a count of 0. String.valueOf turns a null
     * stud_id into the text "null".
     */
    public void updateUserDetails(String class_id,String class_div,String stud_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(CLASS_ID, class_id);
        contentValues.put(CLASS_DIV, class_div);

         // The ? placeholder binds stud_id as a value, so its text is never parsed as SQL; count_
         // is the number of rows changed.
         int count_= db.update(TABLE_NAME, contentValues, STUDENT_ID+"=?", new String[]{String.valueOf(stud_id)});
        Log.d("DBHelper","count::"+count_);
        db.close();
    }

    /**
     * Empties all sixteen tables that onCreate builds but keeps their schema; no foreign keys are
     * declared, so the order of the deletes does not matter.
     */
    public void deleteAll() {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        // A null where clause deletes every row; the tables have no AUTOINCREMENT, so new keys
        // restart from 1 once a table is empty.
        sqLiteDatabase.delete(TABLE_NAME,null,null);
        sqLiteDatabase.delete(TABLE_TEACHER,null,null);
        sqLiteDatabase.delete(TABLE_DRIVER,null,null);
        sqLiteDatabase.delete(USER_NOTIFICATIONS,null,null);
        sqLiteDatabase.delete(NORMAL_NOTIFICATIONS,null,null);
        sqLiteDatabase.delete(HOMEWORK_NOTIFICATIONS,null,null);
        sqLiteDatabase.delete(REPORT_NOTIFICATIONS,null,null);
        sqLiteDatabase.delete(LIBRARY_NOTIFICATIONS,null,null);
        sqLiteDatabase.delete(SYLLABUS_NOTIFICATIONS,null,null);
        sqLiteDatabase.delete(ATTENDANCE_NOTIFICATIONS,null,null);
        sqLiteDatabase.delete(TIMETABLE_NOTIFICATIONS,null,null);
        sqLiteDatabase.delete(EXAM_NOTIFICATIONS,null,null);
        sqLiteDatabase.delete(RESULT_NOTIFICATIONS,null,null);
        sqLiteDatabase.delete(FEES_NOTIFICATIONS,null,null);
        sqLiteDatabase.delete(EVENT_NOTIFICATIONS,null,null);
        sqLiteDatabase.delete(GALLERY_NOTIFICATIONS,null,null);
        sqLiteDatabase.close();
    }


    /**
     * Clears only user_notifications, so fetchNotificationCount returns 0 until new rows arrive.
     */
    public void DeleteParentsNotifications()
    {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(USER_NOTIFICATIONS,null,null);
        sqLiteDatabase.close();
    }

    /**
     * Clears only normal_notifications, resetting fetchNormalNotificationCount to 0.
     */
    public void DeleteNormalNotifications() {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(NORMAL_NOTIFICATIONS,null,null);
        sqLiteDatabase.close();

    }

    /**
     * Clears the homework table, resetting fetchHomeworkNotificationCount to 0.
     */
    public void DeleteHomeworkNotifications() {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(HOMEWORK_NOTIFICATIONS,null,null);
        sqLiteDatabase.close();
    }


    /**
     * Clears the report table.
     */
    public void DeleteReportNotifications() {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(REPORT_NOTIFICATIONS,null,null);
        sqLiteDatabase.close();
    }


    /**
     * Clears the library table.
     */
    public void DeleteLibraryNotifications() {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(LIBRARY_NOTIFICATIONS,null,null);
        sqLiteDatabase.close();
    }


    /**
     * Clears the syllabus table.
     */
    public void DeleteSyllabusNotifications() {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(SYLLABUS_NOTIFICATIONS,null,null);
        sqLiteDatabase.close();
    }


    /**
     * Clears the attendance table.
     */
    public void DeleteAttendanceNotifications() {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(ATTENDANCE_NOTIFICATIONS,null,null);
        sqLiteDatabase.close();
    }


    /**
     * Clears the timetable table.
     */
    public void DeleteTimetableeNotifications() {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(TIMETABLE_NOTIFICATIONS,null,null);
        sqLiteDatabase.close();
    }


    /**
     * Clears the exam table.
     */
    public void DeleteExamNotifications() {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(EXAM_NOTIFICATIONS,null,null);
        sqLiteDatabase.close();
    }


    /**
     * Clears the result table.
     */
    public void DeleteResultNotifications() {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(RESULT_NOTIFICATIONS,null,null);
        sqLiteDatabase.close();
    }


    /**
     * Clears the fees table.
     */
    public void DeleteFeesNotifications()
    {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(FEES_NOTIFICATIONS,null,null);
        sqLiteDatabase.close();
    }


    /**
     * Clears the event table.
     */
    public void DeleteEventsNotifications()
    {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(EVENT_NOTIFICATIONS,null,null);
        sqLiteDatabase.close();
    }


    /**
     * Clears the gallery table; like every delete method here, it closes the handle afterwards.
     */
    public void DeleteGalleryNotifications()
    {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.delete(GALLERY_NOTIFICATIONS,null,null);
        sqLiteDatabase.close();
    }
}
