// Stand-in for the school's PHP web service, used by the tests and the start command:
// the android_webservices/*.php endpoints, answered from the stub's database.
package app.meldazo.schoolapp.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every endpoint the app calls. Request bodies are JSON objects (uploads: multipart/form-data).
 * Answers follow the school service's conventions: lists {"posts": [...]} or {"posts": null},
 * single rows {"posts": {...}} or {"posts": "already_registered"} (not found / wrong password),
 * writes {"posts": "success"}; a few answers are JSON arrays of objects (see the callers). Every
 * value is a JSON string. Uploads answer {"response": "..."}.
 */
final class SchoolApi {

    /** HTTP status and JSON text of an answer. */
    static final class Answer {
        final int status;
        final String json;

        Answer(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final String NOT_FOUND = "already_registered";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Db db;
    private final Path uploadDir;

    SchoolApi(Db db, Path uploadDir) {
        this.db = db;
        this.uploadDir = uploadDir;
    }

    Answer answer(String endpoint, String contentType, byte[] body) throws IOException {
        if (endpoint.equals("upload_syllabus.php")) {
            return uploadSyllabus(Multipart.parse(contentType, body));
        } else if (endpoint.equals("upload_report.php")) {
            return uploadReport(Multipart.parse(contentType, body));
        }
        JsonObject r = request(contentType, body);
        JsonElement out;
        switch (endpoint) {
            // ---- logins and accounts
            case "student_login.php": out = studentLogin(r); break;
            case "teacher_login.php": out = teacherLogin(r); break;
            case "driver_login.php": out = driverLogin(r); break;
            case "change_password.php": out = changePassword(r); break;
            // ---- the parent's screens
            case "get_students_div_class.php": out = studentClass(r); break;
            case "school_logo_topper.php": out = schoolLogoTopper(r); break;
            case "school_details_achievemnt.php": out = schoolDetailsAchievements(r); break;
            case "staff_details.php": out = staffDetails(r); break;
            case "student_notice.php": out = studentNotice(r); break;
            case "class_timetable.php": out = classTimetable(r); break;
            case "class_syllabus.php": out = classSyllabus(r); break;
            case "attendance.php": out = attendance(r); break;
            case "student_homework.php": out = studentHomework(r); break;
            case "student_exams.php": out = studentExams(r); break;
            case "student_result.php": out = studentResult(r); break;
            case "student_fee.php": out = studentFee(r); break;
            case "school_events.php": out = schoolEvents(r); break;
            case "school_gallery.php": out = schoolGallery(r); break;
            case "student_library.php": out = studentLibrary(r); break;
            case "school_achievements.php": out = schoolAchievements(r); break;
            case "parents_notice.php": out = parentsNotice(r); break;
            case "bus_location.php": out = busLocation(r); break;
            // ---- the teacher's screens
            case "get_class_name.php": out = classNames(r); break;
            case "get_class_division.php": out = classDivisions(r); break;
            case "get_division_sub.php": out = divisionsAndSubjects(r, "class"); break;
            case "class_details.php": out = divisionsAndSubjects(r, "class_div"); break;
            case "exam_details.php": out = examDetails(r); break;
            case "get_students.php": out = students(r); break;
            case "get_students_attendance.php": out = students(r); break;
            case "insert_attendances_array_sms.php": out = insertAttendance(r); break;
            case "insert_all_present_attendence.php": out = insertAllPresent(r); break;
            case "insert_homework.php": out = insertHomework(r); break;
            case "insert_library_details.php": out = insertLibrary(r); break;
            case "parents_notice_array.php": out = insertParentsNotice(r); break;
            case "set_topper.php": out = topperCandidates(r); break;
            case "insert_topper.php": out = insertTopper(r); break;
            case "getTopperList.php": out = topperList(r); break;
            case "remove_topper.php": out = removeTopper(r); break;
            // ---- the driver's screens
            case "get_bus_numbers.php": out = busNumbers(r); break;
            case "get_routes.php": out = routes(r); break;
            case "update_bus_locatin.php": out = updateBusLocation(r); break;
            default:
                JsonObject error = new JsonObject();
                error.addProperty("error", "no such endpoint: " + endpoint);
                return new Answer(404, gson.toJson(error));
        }
        return new Answer(200, gson.toJson(out));
    }

    // =========================================================================================
    // logins and accounts

    private JsonElement studentLogin(JsonObject r) {
        Map<String, Object> row = db.one(
                "SELECT st.student_id, st.school_id, st.student_name, st.student_dob, st.roll_no, "
                        + "st.father, st.mother, st.address, st.contact, st.email, st.profile_pic, "
                        + "s.school_name FROM students st JOIN schools s ON s.school_id = st.school_id "
                        + "WHERE st.login_id = ? AND st.password = ?",
                s(r, "login_id"), s(r, "password"));
        return loggedIn(r, row, "students", "student_id");
    }

    private JsonElement teacherLogin(JsonObject r) {
        Map<String, Object> row = db.one(
                "SELECT t.teachers_id, t.school_id, t.teacher_name, t.subject, t.designation, "
                        + "t.address, t.contact, t.email, t.dob, t.join_date, t.qualification, t.photo, "
                        + "s.school_name FROM teachers t JOIN schools s ON s.school_id = t.school_id "
                        + "WHERE t.login_id = ? AND t.password = ?",
                s(r, "login_id"), s(r, "password"));
        return loggedIn(r, row, "teachers", "teachers_id");
    }

    private JsonElement driverLogin(JsonObject r) {
        Map<String, Object> row = db.one(
                "SELECT d.driver_id, d.school_id, d.driver_name, d.driver_contact, d.driver_image, "
                        + "d.ride_status, s.school_name FROM drivers d "
                        + "JOIN schools s ON s.school_id = d.school_id "
                        + "WHERE d.login_id = ? AND d.password = ?",
                s(r, "login_id"), s(r, "password"));
        return loggedIn(r, row, "drivers", "driver_id");
    }

    /** The login's row (null: refused); a sent notification_id is kept on the row of table whose key is idColumn. */
    private JsonElement loggedIn(JsonObject r, Map<String, Object> row, String table, String idColumn) {
        if (row != null && s(r, "notification_id") != null) {
            db.update("UPDATE " + table + " SET notification_id = ? WHERE " + idColumn + " = ?",
                    s(r, "notification_id"), row.get(idColumn));
        }
        return single(row);
    }

    /** tag "student" or "teacher" (also "driver"): login_id + old_password -> new_password. */
    private JsonElement changePassword(JsonObject r) {
        String tag = s(r, "tag");
        String newPassword = s(r, "new_password");
        if (tag == null || newPassword == null || newPassword.isEmpty()) {
            return posts(NOT_FOUND);
        }
        String table;
        switch (tag.trim().toLowerCase(Locale.ROOT)) {
            case "student": table = "students"; break;
            case "teacher": table = "teachers"; break;
            case "driver": table = "drivers"; break;
            default: return posts(NOT_FOUND);
        }
        int changed = db.update("UPDATE " + table + " SET password = ? WHERE login_id = ? AND password = ?",
                newPassword, s(r, "login_id"), s(r, "old_password"));
        return posts(changed > 0 ? "success" : NOT_FOUND);
    }

    // =========================================================================================
    // the parent's screens

    private JsonElement studentClass(JsonObject r) {
        return single(db.one(
                "SELECT c.class_name AS \"class\", c.division, c.class_id FROM students st "
                        + "JOIN classes c ON c.class_id = st.class_id "
                        + "WHERE st.student_id = ? AND st.school_id = ?",
                id(r, "student_id"), id(r, "school_id")));
    }

    /**
     * The school photo and the school's latest topper. With no topper the school photo still
     * comes, the topper fields are JSON null (SchoolLogo hides the topper then).
     */
    private JsonElement schoolLogoTopper(JsonObject r) {
        Map<String, Object> school = db.one("SELECT school_photo FROM schools WHERE school_id = ?",
                id(r, "school_id"));
        if (school == null) {
            return posts(NOT_FOUND);
        }
        Map<String, Object> topper = db.one(
                "SELECT st.student_name, st.profile_pic, c.class_name AS \"class\", c.division, t.result "
                        + "FROM toppers t JOIN students st ON st.student_id = t.student_id "
                        + "JOIN classes c ON c.class_id = t.class_id "
                        + "WHERE t.school_id = ? ORDER BY t.topper_id DESC LIMIT 1",
                id(r, "school_id"));
        JsonObject o = new JsonObject();
        o.add("school_photo", value(school.get("school_photo")));
        for (String key : new String[]{"student_name", "profile_pic", "class", "division", "result"}) {
            o.add(key, topper == null ? JsonNull.INSTANCE : value(topper.get(key)));
        }
        return posts(o);
    }

    /** [{"school_details": {...}|null}, {"image": [{"image_achievement": ...}]|null}] */
    private JsonElement schoolDetailsAchievements(JsonObject r) {
        Integer schoolId = id(r, "school_id");
        Map<String, Object> school = db.one(
                "SELECT school_photo, short_name, school_name, address, office_contact, email, website, "
                        + "principal_name, principal_pic FROM schools WHERE school_id = ?", schoolId);
        List<Map<String, Object>> images = db.query(
                "SELECT image AS image_achievement FROM achievements WHERE school_id = ? AND image <> '' "
                        + "ORDER BY achievement_id", schoolId);
        JsonArray out = new JsonArray();
        JsonObject details = new JsonObject();
        details.add("school_details", school == null ? JsonNull.INSTANCE : object(school));
        out.add(details);
        JsonObject image = new JsonObject();
        image.add("image", school == null && images.isEmpty() ? JsonNull.INSTANCE : array(images));
        out.add(image);
        return out;
    }

    private JsonElement staffDetails(JsonObject r) {
        return list(db.query(
                "SELECT teachers_id, teacher_name, subject, designation, contact, email, dob, "
                        + "qualification, photo FROM teachers WHERE school_id = ? ORDER BY teachers_id",
                id(r, "school_id")));
    }

    /** The class's notices and the whole school's (class_id NULL), newest first. */
    private JsonElement studentNotice(JsonObject r) {
        return list(db.query(
                "SELECT title, description, notice_date AS \"date\", notice_file FROM notices "
                        + "WHERE school_id = ? AND (class_id IS NULL OR class_id = ?) "
                        + "ORDER BY notice_id DESC",
                id(r, "school_id"), id(r, "class_id")));
    }

    private JsonElement classTimetable(JsonObject r) {
        return list(db.query(
                "SELECT timetable FROM timetables WHERE school_id = ? AND class_id = ? ORDER BY timetable_id",
                id(r, "school_id"), id(r, "class_id")));
    }

    private JsonElement classSyllabus(JsonObject r) {
        return list(db.query(
                "SELECT syllabus, title FROM syllabus WHERE school_id = ? AND class_id = ? ORDER BY syllabus_id",
                id(r, "school_id"), id(r, "class_id")));
    }

    /** The student's days in the named month (any year): date (dd-MM-yyyy), attendance_name P/A. */
    private JsonElement attendance(JsonObject r) {
        Integer month = month(s(r, "month"));
        if (month == null) {
            return list(Collections.<Map<String, Object>>emptyList());
        }
        return list(db.query(
                "SELECT attendance_date AS \"date\", attendance_name FROM attendance "
                        + "WHERE school_id = ? AND student_id = ? AND MONTH(attendance_date) = ? "
                        + "ORDER BY attendance_date",
                id(r, "school_id"), id(r, "student_id"), month));
    }

    private JsonElement studentHomework(JsonObject r) {
        return list(db.query(
                "SELECT subject_name, home_work_details, home_work_date, date_submission FROM homework "
                        + "WHERE school_id = ? AND class_id = ? ORDER BY homework_id DESC",
                id(r, "school_id"), id(r, "class_id")));
    }

    private JsonElement studentExams(JsonObject r) {
        return list(db.query(
                "SELECT e.exam_name, e.subject_name, e.exam_date FROM exams e "
                        + "JOIN classes c ON c.school_id = e.school_id AND c.class_name = e.class_name "
                        + "WHERE e.school_id = ? AND c.class_id = ? ORDER BY e.exam_id",
                id(r, "school_id"), id(r, "class_id")));
    }

    private JsonElement studentResult(JsonObject r) {
        return list(db.query(
                "SELECT subject_name, exam_name AS exam_details, result, out_of_marks FROM marks "
                        + "WHERE school_id = ? AND class_id = ? AND student_id = ? ORDER BY mark_id",
                id(r, "school_id"), id(r, "class_id"), id(r, "student_id")));
    }

    private JsonElement studentFee(JsonObject r) {
        return list(db.query(
                "SELECT class_id, total_fees, paid_fees, pending_fees, fee_date AS \"date\" FROM fees "
                        + "WHERE school_id = ? AND student_id = ? ORDER BY fee_id",
                id(r, "school_id"), id(r, "student_id")));
    }

    private JsonElement schoolEvents(JsonObject r) {
        return list(db.query(
                "SELECT event_name, event_date, description FROM events WHERE school_id = ? ORDER BY event_id",
                id(r, "school_id")));
    }

    private JsonElement schoolGallery(JsonObject r) {
        return list(db.query(
                "SELECT image, image_name FROM gallery WHERE school_id = ? ORDER BY image_id",
                id(r, "school_id")));
    }

    private JsonElement studentLibrary(JsonObject r) {
        return list(db.query(
                "SELECT book_name, issue_date, submit_date FROM library_issues "
                        + "WHERE school_id = ? AND student_id = ? ORDER BY issue_id DESC",
                id(r, "school_id"), id(r, "student_id")));
    }

    private JsonElement schoolAchievements(JsonObject r) {
        return list(db.query(
                "SELECT achievement_name, image, description FROM achievements WHERE school_id = ? "
                        + "ORDER BY achievement_id",
                id(r, "school_id")));
    }

    private JsonElement parentsNotice(JsonObject r) {
        return list(db.query(
                "SELECT title, notice, notice_date AS \"date\" FROM parent_notices "
                        + "WHERE school_id = ? AND student_id = ? ORDER BY parent_notice_id DESC",
                id(r, "school_id"), id(r, "student_id")));
    }

    /** The school's routes with a posted driver position. */
    private JsonElement busLocation(JsonObject r) {
        return list(db.query(
                "SELECT route_name, driver_lat, driver_long FROM routes WHERE school_id = ? "
                        + "AND driver_lat IS NOT NULL AND driver_long IS NOT NULL ORDER BY route_id",
                id(r, "school_id")));
    }

    // =========================================================================================
    // the teacher's screens

    private JsonElement classNames(JsonObject r) {
        return list(db.query(
                "SELECT class_name AS class_data FROM classes WHERE school_id = ? "
                        + "GROUP BY class_name ORDER BY MIN(class_id)",
                id(r, "school_id")));
    }

    private JsonElement classDivisions(JsonObject r) {
        return list(divisions(r));
    }

    private List<Map<String, Object>> divisions(JsonObject r) {
        return db.query("SELECT division FROM classes WHERE school_id = ? AND class_name = ? ORDER BY division",
                id(r, "school_id"), s(r, "class"));
    }

    private List<Map<String, Object>> subjects(JsonObject r) {
        return db.query("SELECT subject_name FROM subjects WHERE school_id = ? AND class_name = ? "
                + "ORDER BY subject_id", id(r, "school_id"), s(r, "class"));
    }

    /** [{divisionKey: [{"division"}]|null}, {"subject": [{"subject_name"}]|null}] */
    private JsonElement divisionsAndSubjects(JsonObject r, String divisionKey) {
        JsonArray out = new JsonArray();
        out.add(wrap(divisionKey, divisions(r)));
        out.add(wrap("subject", subjects(r)));
        return out;
    }

    /** [{"class": divisions}, {"subject": subjects}, {"exam_name_details": [{"exam_name"}]}] */
    private JsonElement examDetails(JsonObject r) {
        JsonArray out = new JsonArray();
        out.add(wrap("class", divisions(r)));
        out.add(wrap("subject", subjects(r)));
        out.add(wrap("exam_name_details", db.query(
                "SELECT exam_name FROM exams WHERE school_id = ? AND class_name = ? "
                        + "GROUP BY exam_name ORDER BY MIN(exam_id)",
                id(r, "school_id"), s(r, "class"))));
        return out;
    }

    /** Students of a class + division (get_students and get_students_attendance). */
    private JsonElement students(JsonObject r) {
        return list(db.query(
                "SELECT st.student_id, st.student_name, st.roll_no, st.class_id FROM students st "
                        + "JOIN classes c ON c.class_id = st.class_id "
                        + "WHERE c.school_id = ? AND c.class_name = ? AND c.division = ? ORDER BY st.roll_no",
                id(r, "school_id"), s(r, "class"), s(r, "division")));
    }

    /** student_id: the ticked (absent) students; student_id_present: the others. Today's date. */
    private JsonElement insertAttendance(JsonObject r) {
        Integer schoolId = id(r, "school_id");
        int stored = 0;
        for (String student : list(r, "student_id_present")) {
            stored += markDay(schoolId, student, "P");
        }
        for (String student : list(r, "student_id")) {
            stored += markDay(schoolId, student, "A");
        }
        return posts(stored > 0 ? "success" : NOT_FOUND);
    }

    private JsonElement insertAllPresent(JsonObject r) {
        Integer schoolId = id(r, "school_id");
        int stored = 0;
        for (String student : list(r, "student_id")) {
            stored += markDay(schoolId, student, "P");
        }
        return posts(stored > 0 ? "success" : NOT_FOUND);
    }

    /** Stores today's mark of one student of the school (replacing an earlier one of today). */
    private int markDay(Integer schoolId, String studentId, String mark) {
        Map<String, Object> student = db.one(
                "SELECT student_id, class_id FROM students WHERE student_id = ? AND school_id = ?",
                toInt(studentId), schoolId);
        if (student == null) {
            return 0;
        }
        LocalDate today = LocalDate.now();
        db.update("DELETE FROM attendance WHERE student_id = ? AND attendance_date = ?",
                student.get("student_id"), java.sql.Date.valueOf(today));
        return db.update("INSERT INTO attendance (school_id, class_id, student_id, attendance_date, "
                        + "attendance_name) VALUES (?, ?, ?, ?, ?)",
                schoolId, student.get("class_id"), student.get("student_id"),
                java.sql.Date.valueOf(today), mark);
    }

    private JsonElement insertHomework(JsonObject r) {
        Integer schoolId = id(r, "school_id");
        Integer classId = classId(schoolId, s(r, "class"), s(r, "division"));
        String details = s(r, "home_work_details");
        if (classId == null || details == null) {
            return posts(NOT_FOUND);
        }
        db.update("INSERT INTO homework (school_id, class_id, subject_name, home_work_details, "
                        + "home_work_date, date_submission) VALUES (?, ?, ?, ?, ?, ?)",
                schoolId, classId, s(r, "subject_name"), details, s(r, "home_work_date"),
                s(r, "date_submission"));
        return posts("success");
    }

    /** The student is named by class, division and student_name. */
    private JsonElement insertLibrary(JsonObject r) {
        Integer schoolId = id(r, "school_id");
        Map<String, Object> student = db.one(
                "SELECT st.student_id FROM students st JOIN classes c ON c.class_id = st.class_id "
                        + "WHERE c.school_id = ? AND c.class_name = ? AND c.division = ? AND st.student_name = ?",
                schoolId, s(r, "class"), s(r, "division"), s(r, "student_name"));
        String book = s(r, "book_name");
        if (student == null || book == null || book.isEmpty()) {
            return posts(NOT_FOUND);
        }
        db.update("INSERT INTO library_issues (school_id, student_id, book_name, issue_date, submit_date) "
                        + "VALUES (?, ?, ?, ?, ?)",
                schoolId, student.get("student_id"), book, s(r, "issue_date"), s(r, "submit_date"));
        return posts("success");
    }

    /** One parent notice per chosen student (student_id is an array). */
    private JsonElement insertParentsNotice(JsonObject r) {
        Integer schoolId = id(r, "school_id");
        int stored = 0;
        for (String studentId : list(r, "student_id")) {
            Map<String, Object> student = db.one(
                    "SELECT student_id FROM students WHERE student_id = ? AND school_id = ?",
                    toInt(studentId), schoolId);
            if (student == null) {
                continue;
            }
            stored += db.update("INSERT INTO parent_notices (school_id, student_id, title, notice, notice_date) "
                            + "VALUES (?, ?, ?, ?, ?)",
                    schoolId, student.get("student_id"), s(r, "title"), s(r, "notice"), s(r, "date"));
        }
        return posts(stored > 0 ? "success" : NOT_FOUND);
    }

    /** Marks of the class + division's students in one subject and exam, best first. */
    private JsonElement topperCandidates(JsonObject r) {
        return list(db.query(
                "SELECT st.student_name, st.student_id, m.result, m.out_of_marks FROM marks m "
                        + "JOIN students st ON st.student_id = m.student_id "
                        + "JOIN classes c ON c.class_id = m.class_id "
                        + "WHERE m.school_id = ? AND c.class_name = ? AND c.division = ? "
                        + "AND m.subject_name = ? AND m.exam_name = ? ORDER BY m.result DESC, st.roll_no",
                id(r, "school_id"), s(r, "class"), s(r, "division"), s(r, "subject_name"),
                s(r, "exam_details")));
    }

    /** Makes the student the topper of the class + division for that subject and exam. */
    private JsonElement insertTopper(JsonObject r) {
        Integer schoolId = id(r, "school_id");
        Map<String, Object> mark = db.one(
                "SELECT m.student_id, m.class_id, m.exam_name, m.subject_name, m.result, m.out_of_marks "
                        + "FROM marks m JOIN classes c ON c.class_id = m.class_id "
                        + "WHERE m.school_id = ? AND m.student_id = ? AND c.class_name = ? AND c.division = ? "
                        + "AND m.subject_name = ? AND m.exam_name = ?",
                schoolId, id(r, "student_id"), s(r, "class"), s(r, "division"), s(r, "subject_name"),
                s(r, "exam_details"));
        if (mark == null) {
            return posts(NOT_FOUND);
        }
        db.update("DELETE FROM toppers WHERE school_id = ? AND class_id = ? AND subject_name = ? "
                        + "AND exam_name = ?",
                schoolId, mark.get("class_id"), mark.get("subject_name"), mark.get("exam_name"));
        db.update("INSERT INTO toppers (school_id, student_id, class_id, exam_name, subject_name, result, "
                        + "out_of_marks) VALUES (?, ?, ?, ?, ?, ?, ?)",
                schoolId, mark.get("student_id"), mark.get("class_id"), mark.get("exam_name"),
                mark.get("subject_name"), mark.get("result"), mark.get("out_of_marks"));
        return posts("success");
    }

    private JsonElement topperList(JsonObject r) {
        return list(db.query(
                "SELECT st.student_name, t.exam_name AS exam_details, t.subject_name, t.result, "
                        + "t.out_of_marks, t.student_id FROM toppers t "
                        + "JOIN students st ON st.student_id = t.student_id "
                        + "WHERE t.school_id = ? ORDER BY t.topper_id DESC",
                id(r, "school_id")));
    }

    private JsonElement removeTopper(JsonObject r) {
        int removed = db.update("DELETE FROM toppers WHERE school_id = ? AND student_id = ? "
                        + "AND subject_name = ? AND exam_name = ?",
                id(r, "school_id"), id(r, "student_id"), s(r, "subject_name"), s(r, "exam_details"));
        return posts(removed > 0 ? "success" : NOT_FOUND);
    }

    /** multipart: title, className, classDiv, school_id, pdf -> uploads/&lt;name&gt; + syllabus row. */
    private Answer uploadSyllabus(Map<String, Multipart.Part> parts) throws IOException {
        Integer schoolId = toInt(text(parts, "school_id"));
        Integer classId = classId(schoolId, text(parts, "className"), text(parts, "classDiv"));
        Multipart.Part pdf = parts.get("pdf");
        if (classId == null) {
            return response("no such class");
        }
        if (pdf == null || pdf.data.length == 0) {
            return response("no file");
        }
        String title = text(parts, "title");
        String stored = store(pdf, title);
        db.update("INSERT INTO syllabus (school_id, class_id, title, syllabus) VALUES (?, ?, ?, ?)",
                schoolId, classId, title, stored);
        return response("success");
    }

    /** multipart: title, className, classDiv, studentName, school_id, teacher_id, pdf. */
    private Answer uploadReport(Map<String, Multipart.Part> parts) throws IOException {
        Integer schoolId = toInt(text(parts, "school_id"));
        Integer classId = classId(schoolId, text(parts, "className"), text(parts, "classDiv"));
        Map<String, Object> student = db.one(
                "SELECT student_id FROM students WHERE class_id = ? AND student_name = ?",
                classId, text(parts, "studentName"));
        Multipart.Part pdf = parts.get("pdf");
        if (student == null) {
            return response("no such student");
        }
        if (pdf == null || pdf.data.length == 0) {
            return response("no file");
        }
        String title = text(parts, "title");
        String stored = store(pdf, title);
        db.update("INSERT INTO reports (school_id, teacher_id, student_id, class_id, title, report_file) "
                        + "VALUES (?, ?, ?, ?, ?, ?)",
                schoolId, toInt(text(parts, "teacher_id")), student.get("student_id"), classId, title, stored);
        return response("success");
    }

    /** Saves an uploaded file as uploads/&lt;name&gt; (name from the title, else the part's file name). */
    private String store(Multipart.Part file, String title) throws IOException {
        String name = safeName(title);
        if (name == null) {
            name = safeName(file.fileName);
        }
        if (name == null) {
            name = "upload.pdf";
        }
        Path target = uploadDir.resolve(name);
        for (int i = 2; Files.exists(target); i++) {
            target = uploadDir.resolve(i + "_" + name);
        }
        Files.write(target, file.data);
        return "uploads/" + target.getFileName();
    }

    private static String safeName(String name) {
        if (name == null) {
            return null;
        }
        String base = name.replace('\\', '/');
        base = base.substring(base.lastIndexOf('/') + 1).trim();
        base = base.replaceAll("[^A-Za-z0-9._-]", "_");
        if (base.isEmpty() || base.matches("\\.*")) {
            return null;
        }
        return base;
    }

    private Answer response(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("response", message);
        return new Answer(200, gson.toJson(o));
    }

    // =========================================================================================
    // the driver's screens

    private JsonElement busNumbers(JsonObject r) {
        return list(db.query("SELECT bus_id, bus_name, bus_number FROM buses WHERE school_id = ? ORDER BY bus_id",
                id(r, "school_id")));
    }

    private JsonElement routes(JsonObject r) {
        return list(db.query(
                "SELECT route_id, route_name, route_stops FROM routes WHERE school_id = ? ORDER BY route_id",
                id(r, "school_id")));
    }

    /** Stores the route's position; answers the driver's stored ride_status. */
    private JsonElement updateBusLocation(JsonObject r) {
        Integer schoolId = id(r, "school_id");
        Map<String, Object> driver = db.one(
                "SELECT driver_id, ride_status FROM drivers WHERE driver_id = ? AND school_id = ?",
                id(r, "driver_id"), schoolId);
        if (driver == null) {
            return posts(NOT_FOUND);
        }
        db.update("UPDATE routes SET driver_lat = ?, driver_long = ?, driver_id = ? "
                        + "WHERE route_id = ? AND school_id = ?",
                s(r, "driver_lat"), s(r, "driver_long"), driver.get("driver_id"), id(r, "route_id"), schoolId);
        JsonObject o = new JsonObject();
        o.add("ride_status", value(driver.get("ride_status")));
        return posts(o);
    }

    // =========================================================================================
    // helpers

    private Integer classId(Integer schoolId, String className, String division) {
        Map<String, Object> row = db.one(
                "SELECT class_id FROM classes WHERE school_id = ? AND class_name = ? AND division = ?",
                schoolId, className, division);
        return row == null ? null : ((Number) row.get("class_id")).intValue();
    }

    /** The request as a JSON object (form-encoded bodies are accepted too); {} when empty or not JSON. */
    private JsonObject request(String contentType, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        if (!text.startsWith("{") && contentType != null
                && contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            JsonObject o = new JsonObject();
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    o.addProperty(k, v);
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            return o;
        }
        try {
            JsonElement e = gson.fromJson(text, JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    /** A request value as text, or null when absent / JSON null. */
    private static String s(JsonObject r, String key) {
        JsonElement e = r.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A request id (school_id, class_id, ...) as a number, or null. */
    private static Integer id(JsonObject r, String key) {
        return toInt(s(r, key));
    }

    private static Integer toInt(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A request value holding a list of ids: a JSON array, a JSON array in a string, or one value. */
    private List<String> list(JsonObject r, String key) {
        JsonElement e = r.get(key);
        if (e == null || e.isJsonNull()) {
            return Collections.emptyList();
        }
        if (e.isJsonPrimitive()) {
            String text = e.getAsString().trim();
            if (text.startsWith("[")) {
                try {
                    e = gson.fromJson(text, JsonElement.class);
                } catch (JsonParseException ex) {
                    return Collections.emptyList();
                }
            } else {
                return text.isEmpty() ? Collections.<String>emptyList() : Collections.singletonList(text);
            }
        }
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item != null && item.isJsonPrimitive()) {
                    out.add(item.getAsString());
                }
            }
        }
        return out;
    }

    private static String text(Map<String, Multipart.Part> parts, String name) {
        Multipart.Part p = parts.get(name);
        return p == null ? null : p.text().trim();
    }

    /** "December", "Dec", "12" -> 12; null when not a month. */
    static Integer month(String m) {
        if (m == null) {
            return null;
        }
        String t = m.trim();
        Integer n = toInt(t);
        if (n != null) {
            return n >= 1 && n <= 12 ? n : null;
        }
        for (Month month : Month.values()) {
            String name = month.name();
            if (name.equalsIgnoreCase(t) || (t.length() >= 3 && name.startsWith(t.toUpperCase(Locale.ROOT)))) {
                return month.getValue();
            }
        }
        return null;
    }

    private static JsonObject posts(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("posts", value);
        return o;
    }

    private static JsonObject posts(String value) {
        return posts(new JsonPrimitive(value));
    }

    private static JsonObject list(List<Map<String, Object>> rows) {
        return posts(rows.isEmpty() ? JsonNull.INSTANCE : array(rows));
    }

    private static JsonObject single(Map<String, Object> row) {
        return row == null ? posts(NOT_FOUND) : posts(object(row));
    }

    /** {key: [rows]} or {key: null} when there are none. */
    private static JsonObject wrap(String key, List<Map<String, Object>> rows) {
        JsonObject o = new JsonObject();
        o.add(key, rows.isEmpty() ? JsonNull.INSTANCE : array(rows));
        return o;
    }

    private static JsonArray array(List<Map<String, Object>> rows) {
        JsonArray a = new JsonArray();
        for (Map<String, Object> row : rows) {
            a.add(object(row));
        }
        return a;
    }

    private static JsonObject object(Map<String, Object> row) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            o.add(e.getKey(), value(e.getValue()));
        }
        return o;
    }

    /** Every value as a JSON string (dates as dd-MM-yyyy); SQL NULL as JSON null. */
    private static JsonElement value(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof java.sql.Date) {
            return new JsonPrimitive(((java.sql.Date) v).toLocalDate().format(APP_DATE));
        }
        if (v instanceof LocalDate) {
            return new JsonPrimitive(((LocalDate) v).format(APP_DATE));
        }
        return new JsonPrimitive(String.valueOf(v));
    }
}
