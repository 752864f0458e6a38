/*
 * The homework of a batch (extras BATCH_ID, BATCH_NAME) as the teacher's menu opens it: the same
 * list the student sees, for the batch the teacher works in. (Issue 7 writes the admin's full
 * screen; take that one when both are merged.)
 */
package com.mivitra.homework;

import com.mivitra.StudentSection.StudentHomeworkList;

public class HomeworkList extends StudentHomeworkList {
}
