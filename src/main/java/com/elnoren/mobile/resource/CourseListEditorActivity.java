package com.elnoren.mobile.resource;

/**
 * Edits the course list, as the course list opens it: sorts a folder (operation 0, folderKey,
 * sortable) or moves a course (operation 1, moveMethod); the subject list editor does the work.
 */
public class CourseListEditorActivity extends SubjectListEditorActivity {
}
