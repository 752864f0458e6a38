/*
 * The "Tools" tab of the student and teacher menus: the account page, the same view as the
 * admin's ProfileFragment.
 */
package com.mivitra.UserAccount;

import com.mivitra.tuitionclassmanagementsystem.ProfileFragment;

public class UserAccount extends ProfileFragment {
}
