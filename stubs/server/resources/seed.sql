-- Stand-in for the school's PHP web service: the seed data of the stub school server
-- (stubs/server), used by the tests and the start command. Loaded by SchoolServer.reset()
-- after schema.sql. Passwords are test data of this stub, kept as plain data.
-- File paths name files under stubs/server/resources/files/ (exactly one folder level:
-- the app takes split("/")[1] as the file name).

INSERT INTO schools (school_id, school_name, short_name, address, office_contact, email, website,
                     principal_name, principal_pic, school_photo)
VALUES (1, 'Green Valley Public School', 'GVPS', '12 Lake Road, Kothrud, Pune 411038',
        '020-5550100', 'office@greenvalley.example', 'www.greenvalley.example',
        'Dr. Sunita Rao', 'images/principal.png', 'images/school.png');

-- class_id per class + division
INSERT INTO classes (class_id, school_id, class_name, division) VALUES
    (1, 1, '5', 'A'),
    (2, 1, '5', 'B'),
    (3, 1, '6', 'A'),
    (4, 1, '6', 'B');

INSERT INTO students (student_id, school_id, class_id, login_id, password, student_name, student_dob,
                      roll_no, father, mother, address, contact, email, profile_pic) VALUES
    (1, 1, 1, 'aarav',  'aarav123',  'Aarav Sharma', '14-03-2016', 1, 'Rajesh Sharma', 'Neha Sharma',
        '21 Hill Street, Pune', '9876500001', 'sharma.family@mail.example', 'profile/aarav.png'),
    (2, 1, 1, 'isha',   'isha123',   'Isha Patel',   '02-08-2016', 2, 'Mahesh Patel',  'Kavita Patel',
        '4 Canal Road, Pune',   '9876500002', 'patel.family@mail.example',  'profile/isha.png'),
    (3, 1, 1, 'vihaan', 'vihaan123', 'Vihaan Gupta', '19-11-2015', 3, 'Sanjay Gupta',  'Pooja Gupta',
        '9 Baner Road, Pune',   '9876500003', 'gupta.family@mail.example',  'profile/vihaan.png'),
    (4, 1, 2, 'diya',   'diya123',   'Diya Nair',    '25-01-2016', 1, 'Suresh Nair',   'Lakshmi Nair',
        '7 Park Lane, Pune',    '9876500004', 'nair.family@mail.example',   'profile/diya.png'),
    (5, 1, 2, 'kabir',  'kabir123',  'Kabir Singh',  '30-06-2016', 2, 'Harpreet Singh', 'Simran Singh',
        '15 MG Road, Pune',     '9876500005', 'singh.family@mail.example',  'profile/kabir.png'),
    (6, 1, 3, 'meera',  'meera123',  'Meera Iyer',   '11-04-2015', 1, 'Ramesh Iyer',   'Anjali Iyer',
        '3 Model Colony, Pune', '9876500006', 'iyer.family@mail.example',   'profile/meera.png'),
    (7, 1, 3, 'arjun',  'arjun123',  'Arjun Das',    '05-09-2015', 2, 'Bikash Das',    'Rina Das',
        '18 FC Road, Pune',     '9876500007', 'das.family@mail.example',    'profile/arjun.png'),
    (8, 1, 4, 'rohan',  'rohan123',  'Rohan Verma',  '27-12-2014', 1, 'Alok Verma',    'Sunita Verma',
        '6 Aundh Road, Pune',   '9876500008', 'verma.family@mail.example',  'profile/rohan.png');

INSERT INTO teachers (teachers_id, school_id, login_id, password, teacher_name, subject, designation,
                      address, contact, email, dob, join_date, qualification, photo) VALUES
    (1, 1, 'anita', 'anita123', 'Anita Desai', 'Mathematics', 'Class Teacher 5 A',
        '45 Law College Road, Pune', '9822000001', 'anita.desai@greenvalley.example',
        '12-05-1985', '01-06-2012', 'M.Sc., B.Ed.', 'teachers/anita.png'),
    (2, 1, 'rahul', 'rahul123', 'Rahul Mehta', 'Science', 'Senior Teacher',
        '8 Prabhat Road, Pune', '9822000002', 'rahul.mehta@greenvalley.example',
        '23-09-1988', '15-06-2015', 'M.Sc., B.Ed.', 'teachers/rahul.png'),
    (3, 1, 'priya', 'priya123', 'Priya Kulkarni', 'English', 'Head of English',
        '30 Bhandarkar Road, Pune', '9822000003', 'priya.kulkarni@greenvalley.example',
        '04-02-1982', '10-06-2010', 'M.A., B.Ed.', 'teachers/priya.png');

INSERT INTO drivers (driver_id, school_id, login_id, password, driver_name, driver_contact, driver_image,
                     ride_status) VALUES
    (1, 1, 'ramesh', 'ramesh123', 'Ramesh Kumar', '9811000001', 'drivers/ramesh.png', 'close');

INSERT INTO buses (bus_id, school_id, bus_name, bus_number) VALUES
    (1, 1, 'Bus 1', 'MH-12-AB-1234'),
    (2, 1, 'Bus 2', 'MH-12-CD-5678');

-- route 1 has a posted position (a ride in progress); route 2 has none yet
INSERT INTO routes (route_id, school_id, bus_id, route_name, route_stops, driver_id, driver_lat, driver_long) VALUES
    (1, 1, 1, 'Route A - Kothrud', 'Kothrud Depot, Karve Road, Nal Stop, School', 1, '18.5074', '73.8077'),
    (2, 1, 2, 'Route B - Aundh',   'Aundh Gaon, University Circle, Shivajinagar, School', NULL, NULL, NULL);

INSERT INTO subjects (school_id, class_name, subject_name) VALUES
    (1, '5', 'Mathematics'),
    (1, '5', 'Science'),
    (1, '5', 'English'),
    (1, '6', 'Mathematics'),
    (1, '6', 'Science'),
    (1, '6', 'English'),
    (1, '6', 'History');

INSERT INTO exams (school_id, class_name, exam_name, subject_name, exam_date) VALUES
    (1, '5', 'Unit Test 1', 'Mathematics', '14-07-2026'),
    (1, '5', 'Unit Test 1', 'Science',     '15-07-2026'),
    (1, '5', 'Unit Test 1', 'English',     '16-07-2026'),
    (1, '5', 'Final Exam',  'Mathematics', '02-03-2027'),
    (1, '5', 'Final Exam',  'Science',     '04-03-2027'),
    (1, '5', 'Final Exam',  'English',     '06-03-2027'),
    (1, '6', 'Unit Test 1', 'Mathematics', '14-07-2026'),
    (1, '6', 'Unit Test 1', 'Science',     '15-07-2026'),
    (1, '6', 'Unit Test 1', 'English',     '16-07-2026'),
    (1, '6', 'Unit Test 1', 'History',     '17-07-2026'),
    (1, '6', 'Final Exam',  'Mathematics', '03-03-2027'),
    (1, '6', 'Final Exam',  'Science',     '05-03-2027');

-- Unit Test 1 marks of every student (out of 50)
INSERT INTO marks (school_id, student_id, class_id, exam_name, subject_name, result, out_of_marks) VALUES
    (1, 1, 1, 'Unit Test 1', 'Mathematics', 48, 50),
    (1, 1, 1, 'Unit Test 1', 'Science',     42, 50),
    (1, 1, 1, 'Unit Test 1', 'English',     39, 50),
    (1, 2, 1, 'Unit Test 1', 'Mathematics', 44, 50),
    (1, 2, 1, 'Unit Test 1', 'Science',     47, 50),
    (1, 2, 1, 'Unit Test 1', 'English',     45, 50),
    (1, 3, 1, 'Unit Test 1', 'Mathematics', 36, 50),
    (1, 3, 1, 'Unit Test 1', 'Science',     40, 50),
    (1, 3, 1, 'Unit Test 1', 'English',     41, 50),
    (1, 4, 2, 'Unit Test 1', 'Mathematics', 45, 50),
    (1, 4, 2, 'Unit Test 1', 'Science',     38, 50),
    (1, 4, 2, 'Unit Test 1', 'English',     46, 50),
    (1, 5, 2, 'Unit Test 1', 'Mathematics', 40, 50),
    (1, 5, 2, 'Unit Test 1', 'Science',     43, 50),
    (1, 5, 2, 'Unit Test 1', 'English',     37, 50),
    (1, 6, 3, 'Unit Test 1', 'Mathematics', 49, 50),
    (1, 6, 3, 'Unit Test 1', 'Science',     46, 50),
    (1, 6, 3, 'Unit Test 1', 'English',     44, 50),
    (1, 6, 3, 'Unit Test 1', 'History',     42, 50),
    (1, 7, 3, 'Unit Test 1', 'Mathematics', 41, 50),
    (1, 7, 3, 'Unit Test 1', 'Science',     45, 50),
    (1, 7, 3, 'Unit Test 1', 'English',     40, 50),
    (1, 7, 3, 'Unit Test 1', 'History',     47, 50),
    (1, 8, 4, 'Unit Test 1', 'Mathematics', 43, 50),
    (1, 8, 4, 'Unit Test 1', 'Science',     39, 50),
    (1, 8, 4, 'Unit Test 1', 'English',     42, 50),
    (1, 8, 4, 'Unit Test 1', 'History',     44, 50);

-- the school's current topper
INSERT INTO toppers (school_id, student_id, class_id, exam_name, subject_name, result, out_of_marks) VALUES
    (1, 1, 1, 'Unit Test 1', 'Mathematics', 48, 50);

INSERT INTO fees (school_id, student_id, class_id, total_fees, paid_fees, pending_fees, fee_date) VALUES
    (1, 1, 1, 24000, 8000, 16000, '10-06-2026'),
    (1, 1, 1, 24000, 8000,  8000, '10-09-2026'),
    (1, 2, 1, 24000, 24000,    0, '12-06-2026'),
    (1, 3, 1, 24000, 12000, 12000, '15-06-2026'),
    (1, 4, 2, 24000, 12000, 12000, '11-06-2026'),
    (1, 5, 2, 24000, 8000, 16000, '18-06-2026'),
    (1, 6, 3, 26000, 13000, 13000, '10-06-2026'),
    (1, 7, 3, 26000, 26000,     0, '10-06-2026'),
    (1, 8, 4, 26000, 13000, 13000, '14-06-2026');

-- in the order they were posted (the app lists the newest first)
INSERT INTO notices (school_id, class_id, title, description, notice_date, notice_file) VALUES
    (1, 3, 'Science Project', 'Class 6 A: submit the science project files by 22-12-2026.',
        '08-12-2026', ''),
    (1, NULL, 'Annual Day', 'Annual Day will be celebrated on 20-01-2027 in the school auditorium at 5 pm.',
        '10-12-2026', ''),
    (1, 1, 'Parent Teacher Meeting', 'PTM for class 5 A on Saturday 19-12-2026 from 9 am to 12 noon.',
        '12-12-2026', 'notice/ptm_5a.pdf'),
    (1, NULL, 'Winter Vacation', 'School stays closed from 24-12-2026 to 01-01-2027. Classes resume on 02-01-2027.',
        '15-12-2026', 'notice/winter_vacation.pdf');

INSERT INTO timetables (school_id, class_id, timetable) VALUES
    (1, 1, 'timetable/class_5a.pdf'),
    (1, 2, 'timetable/class_5b.pdf'),
    (1, 3, 'timetable/class_6a.pdf'),
    (1, 4, 'timetable/class_6b.pdf');

INSERT INTO syllabus (school_id, class_id, title, syllabus) VALUES
    (1, 1, 'Syllabus 5', 'syllabus/class_5.pdf'),
    (1, 2, 'Syllabus 5', 'syllabus/class_5.pdf'),
    (1, 3, 'Syllabus 6', 'syllabus/class_6.pdf'),
    (1, 4, 'Syllabus 6', 'syllabus/class_6.pdf');

INSERT INTO gallery (school_id, image_name, image) VALUES
    (1, 'Sports Day',   'gallery/sports_day.png'),
    (1, 'Annual Day',   'gallery/annual_day.png'),
    (1, 'Science Fair', 'gallery/science_fair.png');

INSERT INTO achievements (school_id, achievement_name, description, image) VALUES
    (1, 'Inter-School Football Cup', 'Our under-12 team won the district inter-school football cup 2026.',
        'achievements/football_cup.png'),
    (1, 'State Science Olympiad', 'Meera Iyer (6 A) won the gold medal at the state science olympiad.',
        'achievements/science_medal.png');

INSERT INTO events (school_id, event_name, event_date, description) VALUES
    (1, 'Christmas Celebration', '23-12-2026', 'Carols, a play and cake for all classes in the assembly hall.'),
    (1, 'Annual Day',            '20-01-2027', 'Dance, drama and the prize distribution; parents are invited.'),
    (1, 'Sports Day',            '06-02-2027', 'Track and field events on the school ground from 8 am.');

INSERT INTO homework (school_id, class_id, subject_name, home_work_details, home_work_date, date_submission) VALUES
    (1, 1, 'Mathematics', 'Exercise 7.2: questions 1 to 10 (fractions).', '16-12-2026', '18-12-2026'),
    (1, 1, 'English',     'Write a short essay on "My Favourite Festival".', '17-12-2026', '21-12-2026'),
    (1, 3, 'Science',     'Draw and label the parts of a flower.',           '17-12-2026', '19-12-2026');

INSERT INTO library_issues (school_id, student_id, book_name, issue_date, submit_date) VALUES
    (1, 1, 'The Jungle Book',      '01-12-2026', '15-12-2026'),
    (1, 1, 'Malgudi Days',         '10-12-2026', '24-12-2026'),
    (1, 6, 'Wings of Fire',        '05-12-2026', '19-12-2026');

INSERT INTO parent_notices (school_id, student_id, title, notice, notice_date) VALUES
    (1, 1, 'Maths Olympiad', 'Aarav is selected for the school maths olympiad team. Practice is on Fridays.', '11-12-2026'),
    (1, 4, 'Library Book',   'Please remind Diya to return her library book.',                               '09-12-2026');

INSERT INTO attendance (school_id, class_id, student_id, attendance_date, attendance_name) VALUES
    (1, 1, 1, DATE '2026-11-26', 'P'),
    (1, 1, 1, DATE '2026-11-27', 'P'),
    (1, 1, 1, DATE '2026-11-30', 'A'),
    (1, 1, 1, DATE '2026-12-01', 'P'),
    (1, 1, 1, DATE '2026-12-02', 'P'),
    (1, 1, 1, DATE '2026-12-03', 'A'),
    (1, 1, 1, DATE '2026-12-04', 'P'),
    (1, 1, 2, DATE '2026-12-01', 'P'),
    (1, 1, 2, DATE '2026-12-02', 'P'),
    (1, 1, 2, DATE '2026-12-03', 'P'),
    (1, 1, 2, DATE '2026-12-04', 'P'),
    (1, 1, 3, DATE '2026-12-01', 'P'),
    (1, 1, 3, DATE '2026-12-02', 'A'),
    (1, 1, 3, DATE '2026-12-03', 'P'),
    (1, 1, 3, DATE '2026-12-04', 'P'),
    (1, 2, 4, DATE '2026-12-01', 'P'),
    (1, 2, 4, DATE '2026-12-02', 'P'),
    (1, 3, 6, DATE '2026-12-01', 'P'),
    (1, 3, 6, DATE '2026-12-02', 'P');

-- rows above were given explicit ids: start the generated ids after them
ALTER TABLE classes  ALTER COLUMN class_id    RESTART WITH 5;
ALTER TABLE students ALTER COLUMN student_id  RESTART WITH 9;
ALTER TABLE teachers ALTER COLUMN teachers_id RESTART WITH 4;
ALTER TABLE drivers  ALTER COLUMN driver_id   RESTART WITH 2;
ALTER TABLE buses    ALTER COLUMN bus_id      RESTART WITH 3;
ALTER TABLE routes   ALTER COLUMN route_id    RESTART WITH 3;
