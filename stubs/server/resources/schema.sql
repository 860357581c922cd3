-- Stand-in for the school's PHP web service: the tables of the stub school server
-- (stubs/server), used by the tests and the start command. Loaded by SchoolServer.reset()
-- before seed.sql. Dates the app sends and shows are kept as the app's "dd-MM-yyyy" text;
-- attendance days are real DATEs so a month can be selected.

CREATE TABLE schools (
    school_id      INT PRIMARY KEY,
    school_name    VARCHAR(200) NOT NULL,
    short_name     VARCHAR(50),
    address        VARCHAR(300),
    office_contact VARCHAR(50),
    email          VARCHAR(100),
    website        VARCHAR(100),
    principal_name VARCHAR(100),
    principal_pic  VARCHAR(200),
    school_photo   VARCHAR(200)
);

-- one row per class + division
CREATE TABLE classes (
    class_id   INT AUTO_INCREMENT PRIMARY KEY,
    school_id  INT NOT NULL REFERENCES schools(school_id),
    class_name VARCHAR(20) NOT NULL,
    division   VARCHAR(20) NOT NULL,
    UNIQUE (school_id, class_name, division)
);

CREATE TABLE students (
    student_id      INT AUTO_INCREMENT PRIMARY KEY,
    school_id       INT NOT NULL REFERENCES schools(school_id),
    class_id        INT NOT NULL REFERENCES classes(class_id),
    login_id        VARCHAR(100) NOT NULL UNIQUE,
    password        VARCHAR(100) NOT NULL,
    student_name    VARCHAR(100) NOT NULL,
    student_dob     VARCHAR(20),
    roll_no         INT,
    father          VARCHAR(100),
    mother          VARCHAR(100),
    address         VARCHAR(300),
    contact         VARCHAR(50),
    email           VARCHAR(100),
    profile_pic     VARCHAR(200),
    notification_id VARCHAR(500)
);

CREATE TABLE teachers (
    teachers_id     INT AUTO_INCREMENT PRIMARY KEY,
    school_id       INT NOT NULL REFERENCES schools(school_id),
    login_id        VARCHAR(100) NOT NULL UNIQUE,
    password        VARCHAR(100) NOT NULL,
    teacher_name    VARCHAR(100) NOT NULL,
    subject         VARCHAR(100),
    designation     VARCHAR(100),
    address         VARCHAR(300),
    contact         VARCHAR(50),
    email           VARCHAR(100),
    dob             VARCHAR(20),
    join_date       VARCHAR(20),
    qualification   VARCHAR(100),
    photo           VARCHAR(200),
    notification_id VARCHAR(500)
);

-- ride_status: "close" while a ride is in progress, "open" when the ride is over
CREATE TABLE drivers (
    driver_id       INT AUTO_INCREMENT PRIMARY KEY,
    school_id       INT NOT NULL REFERENCES schools(school_id),
    login_id        VARCHAR(100) NOT NULL UNIQUE,
    password        VARCHAR(100) NOT NULL,
    driver_name     VARCHAR(100) NOT NULL,
    driver_contact  VARCHAR(50),
    driver_image    VARCHAR(200),
    ride_status     VARCHAR(20) NOT NULL,
    notification_id VARCHAR(500)
);

CREATE TABLE buses (
    bus_id     INT AUTO_INCREMENT PRIMARY KEY,
    school_id  INT NOT NULL REFERENCES schools(school_id),
    bus_name   VARCHAR(100) NOT NULL,
    bus_number VARCHAR(50) NOT NULL
);

-- driver_id / driver_lat / driver_long: the last position a driver posted on this route
CREATE TABLE routes (
    route_id    INT AUTO_INCREMENT PRIMARY KEY,
    school_id   INT NOT NULL REFERENCES schools(school_id),
    bus_id      INT REFERENCES buses(bus_id),
    route_name  VARCHAR(100) NOT NULL,
    route_stops VARCHAR(500),
    driver_id   INT REFERENCES drivers(driver_id),
    driver_lat  VARCHAR(50),
    driver_long VARCHAR(50)
);

-- subjects are taught per class (all divisions of a class)
CREATE TABLE subjects (
    subject_id   INT AUTO_INCREMENT PRIMARY KEY,
    school_id    INT NOT NULL REFERENCES schools(school_id),
    class_name   VARCHAR(20) NOT NULL,
    subject_name VARCHAR(100) NOT NULL
);

-- exam timetable: one row per exam paper of a class
CREATE TABLE exams (
    exam_id      INT AUTO_INCREMENT PRIMARY KEY,
    school_id    INT NOT NULL REFERENCES schools(school_id),
    class_name   VARCHAR(20) NOT NULL,
    exam_name    VARCHAR(100) NOT NULL,
    subject_name VARCHAR(100) NOT NULL,
    exam_date    VARCHAR(20)
);

CREATE TABLE marks (
    mark_id      INT AUTO_INCREMENT PRIMARY KEY,
    school_id    INT NOT NULL REFERENCES schools(school_id),
    student_id   INT NOT NULL REFERENCES students(student_id),
    class_id     INT NOT NULL REFERENCES classes(class_id),
    exam_name    VARCHAR(100) NOT NULL,
    subject_name VARCHAR(100) NOT NULL,
    result       INT NOT NULL,
    out_of_marks INT NOT NULL
);

CREATE TABLE toppers (
    topper_id    INT AUTO_INCREMENT PRIMARY KEY,
    school_id    INT NOT NULL REFERENCES schools(school_id),
    student_id   INT NOT NULL REFERENCES students(student_id),
    class_id     INT NOT NULL REFERENCES classes(class_id),
    exam_name    VARCHAR(100) NOT NULL,
    subject_name VARCHAR(100) NOT NULL,
    result       INT NOT NULL,
    out_of_marks INT NOT NULL
);

CREATE TABLE fees (
    fee_id       INT AUTO_INCREMENT PRIMARY KEY,
    school_id    INT NOT NULL REFERENCES schools(school_id),
    student_id   INT NOT NULL REFERENCES students(student_id),
    class_id     INT NOT NULL REFERENCES classes(class_id),
    total_fees   INT NOT NULL,
    paid_fees    INT NOT NULL,
    pending_fees INT NOT NULL,
    fee_date     VARCHAR(20)
);

-- class_id NULL: a notice for the whole school; notice_file '' when there is no file
CREATE TABLE notices (
    notice_id   INT AUTO_INCREMENT PRIMARY KEY,
    school_id   INT NOT NULL REFERENCES schools(school_id),
    class_id    INT REFERENCES classes(class_id),
    title       VARCHAR(200) NOT NULL,
    description VARCHAR(2000),
    notice_date VARCHAR(20),
    notice_file VARCHAR(200) DEFAULT '' NOT NULL
);

CREATE TABLE timetables (
    timetable_id INT AUTO_INCREMENT PRIMARY KEY,
    school_id    INT NOT NULL REFERENCES schools(school_id),
    class_id     INT NOT NULL REFERENCES classes(class_id),
    timetable    VARCHAR(200) NOT NULL
);

CREATE TABLE syllabus (
    syllabus_id INT AUTO_INCREMENT PRIMARY KEY,
    school_id   INT NOT NULL REFERENCES schools(school_id),
    class_id    INT NOT NULL REFERENCES classes(class_id),
    title       VARCHAR(200),
    syllabus    VARCHAR(200) NOT NULL
);

CREATE TABLE gallery (
    image_id   INT AUTO_INCREMENT PRIMARY KEY,
    school_id  INT NOT NULL REFERENCES schools(school_id),
    image_name VARCHAR(200),
    image      VARCHAR(200) NOT NULL
);

CREATE TABLE achievements (
    achievement_id   INT AUTO_INCREMENT PRIMARY KEY,
    school_id        INT NOT NULL REFERENCES schools(school_id),
    achievement_name VARCHAR(200) NOT NULL,
    description      VARCHAR(2000),
    image            VARCHAR(200) DEFAULT '' NOT NULL
);

CREATE TABLE events (
    event_id    INT AUTO_INCREMENT PRIMARY KEY,
    school_id   INT NOT NULL REFERENCES schools(school_id),
    event_name  VARCHAR(200) NOT NULL,
    event_date  VARCHAR(20),
    description VARCHAR(2000)
);

CREATE TABLE homework (
    homework_id       INT AUTO_INCREMENT PRIMARY KEY,
    school_id         INT NOT NULL REFERENCES schools(school_id),
    class_id          INT NOT NULL REFERENCES classes(class_id),
    subject_name      VARCHAR(100),
    home_work_details VARCHAR(2000) NOT NULL,
    home_work_date    VARCHAR(20),
    date_submission   VARCHAR(20)
);

CREATE TABLE library_issues (
    issue_id    INT AUTO_INCREMENT PRIMARY KEY,
    school_id   INT NOT NULL REFERENCES schools(school_id),
    student_id  INT NOT NULL REFERENCES students(student_id),
    book_name   VARCHAR(200) NOT NULL,
    issue_date  VARCHAR(20),
    submit_date VARCHAR(20)
);

-- notices a teacher sent to one student's parents
CREATE TABLE parent_notices (
    parent_notice_id INT AUTO_INCREMENT PRIMARY KEY,
    school_id        INT NOT NULL REFERENCES schools(school_id),
    student_id       INT NOT NULL REFERENCES students(student_id),
    title            VARCHAR(200) NOT NULL,
    notice           VARCHAR(2000),
    notice_date      VARCHAR(20)
);

-- attendance_name: 'P' present, 'A' absent; one row per student and day
CREATE TABLE attendance (
    attendance_id   INT AUTO_INCREMENT PRIMARY KEY,
    school_id       INT NOT NULL REFERENCES schools(school_id),
    class_id        INT NOT NULL REFERENCES classes(class_id),
    student_id      INT NOT NULL REFERENCES students(student_id),
    attendance_date DATE NOT NULL,
    attendance_name VARCHAR(5) NOT NULL,
    UNIQUE (student_id, attendance_date)
);

-- report cards uploaded by teachers (upload_report.php)
CREATE TABLE reports (
    report_id   INT AUTO_INCREMENT PRIMARY KEY,
    school_id   INT NOT NULL REFERENCES schools(school_id),
    teacher_id  INT,
    student_id  INT NOT NULL REFERENCES students(student_id),
    class_id    INT NOT NULL REFERENCES classes(class_id),
    title       VARCHAR(200),
    report_file VARCHAR(200) NOT NULL
);
