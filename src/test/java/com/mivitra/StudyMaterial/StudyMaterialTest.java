/*
 * Admin tests of the study material screens. Each test starts after the inherited setup, opens
 * MainMenu, and works the category list, the sub-category list and the item list through their add
 * and edit forms. The forms write to the server, and each test waits until its list reloads with
 * the change, so every check reads what the server returned. Items in StudyMaterial are added and
 * deleted on the screen and only sent with the update_data menu action, which is why save runs
 * before a list is reopened.
 */
package com.mivitra.StudyMaterial;

import com.mivitra.tuitionclassmanagementsystem.BarMenu;
import static com.mivitra.tuitionclassmanagementsystem.ToolsTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mivitra.db.DatabaseHelper;
import com.mivitra.tuitionclassmanagementsystem.MainMenu;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.tuitionclassmanagementsystem.SignedUpAdmin;
import com.mivitra.tuitionclassmanagementsystem.WebViewActivity;
import com.mivitra.tuitionclassmanagementsystem.YoutubePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.ByteArrayInputStream;

/** Study material from MainMenu: categories for chosen batches, sub-categories and items, all kept on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StudyMaterialTest extends SignedUpAdmin {

    /**
     * Runs before every test. The category form below is expected to have a batch checkbox, and
     * one test deletes batch_details afterwards.
     */
    @Before
    public void setUp() throws Exception {
        publishWithBatch();
    }

    MaterialCategoryList addCategory(String name) throws Exception {
        // open is given a new MainMenu, the study material menu item and the expected class; its
        // result is cast to the category list.
        MaterialCategoryList list = (MaterialCategoryList) open(Robolectric.buildActivity(MainMenu.class).setup().get(), R.id.nav_study_material, MaterialCategoryList.class);
        // The list loads from the server behind a progress dialog, and the fab is clicked only
        // once the dialog is gone.
        waitFor(() -> !list.mProgress.isShowing());
        list.findViewById(R.id.fab).performClick();
        AddMaterialCategory add = next(list, AddMaterialCategory.class);
        // Saving with no name must fail with a field error before the valid save.
        add.saveButton(null);
        assertEquals("Please Enter Valid Category Name", ((EditText) add.findViewById(R.id.categoryNameET)).getError().toString());
        ((EditText) add.findViewById(R.id.categoryNameET)).setText(name);
        ((CheckBox) add.findViewById(R.id.batchLinearLayout).findViewById(R.id.selectCB)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.statusCB)).setChecked(true);
        add.saveButton(null);
        back(list, add);
        // The count must reach exactly one, so the helper expects a list that had no categories
        // before.
        waitFor(() -> list.categoryListView.getAdapter().getCount() == 1);
        return list;
    }

    /** A sub-category "Optics" of a new category, listed from the server. */
    SubCategoryList addTopic() throws Exception {
        MaterialCategoryList categories = addCategory("Physics");
        // On the category list, a third argument of 0 opens the sub-categories and 1 opens the
        // edit screen; on the sub-category list it is the other way round.
        pick(categories.categoryListView, 0, 0);
        SubCategoryList topics = next(categories, SubCategoryList.class);
        waitFor(() -> !topics.mProgress.isShowing());
        topics.findViewById(R.id.fab).performClick();
        AddSubMaterialCategory addTopic = next(topics, AddSubMaterialCategory.class);
        ((EditText) addTopic.findViewById(R.id.categoryNameET)).setText("Optics");
        ((CheckBox) addTopic.findViewById(R.id.statusCB)).setChecked(true);
        addTopic.saveButton(null);
        back(topics, addTopic);
        // The new sub-category must appear as the only row once the list reloads.
        waitFor(() -> topics.listView.getAdapter().getCount() == 1);
        assertEquals("Optics", row(topics.listView, 0, R.id.categoryNameTextView));
        return topics;
    }

    /** The material items of the first sub-category, loaded from the server. */
    static StudyMaterial openMaterial(SubCategoryList topics) throws Exception {
        pick(topics.listView, 0, 1);
        StudyMaterial material = next(topics, StudyMaterial.class);
        waitFor(() -> !material.mProgress.isShowing());
        return material;
    }

    static void save(StudyMaterial material) throws Exception {
        // update_data sends the screen's items to the server, and the wait ends when the activity
        // finishes.
        BarMenu.click(material, R.id.update_data);
        waitFor(material::isFinishing);
    }

    /** A category for the chosen batch is stored on the server and listed. */
    @Test
    public void addCategory() throws Exception {
        ListView listed = addCategory("Algebra").categoryListView;
        assertEquals("Algebra", row(listed, 0, R.id.categoryNameTextView));
        // The second text column is expected to show ":1:", the same value the student tests store
        // as a category's batch ids for batch 1.
        assertEquals(":1:", row(listed, 0, R.id.categoryTimeTextView));
        assertEquals("ACTIVE", row(listed, 0, R.id.categoryStatusTextView));
    }

    /** A sub-category of the category, a link and a file in it: saved, read back from the server, and opened. */
    @Test
    public void addSubCategoryLinkAndFile() throws Exception {
        SubCategoryList topics = addTopic();

        StudyMaterial material = openMaterial(topics);
        material.findViewById(R.id.fab).performClick();
        AddMaterial link = next(material, AddMaterial.class);
        ((Spinner) link.findViewById(R.id.typeSpinner)).setSelection(1);
        ((EditText) link.findViewById(R.id.urlET)).setText("https://optics.example/lenses");
        // A link with a URL but no description is refused with an error on the description field.
        link.saveButton(null);
        assertEquals("Please Enter Valid Description", ((EditText) link.findViewById(R.id.descriptionET)).getError().toString());
        ((EditText) link.findViewById(R.id.descriptionET)).setText("Lenses");
        link.saveButton(null);
        back(material, link);

        material.findViewById(R.id.fab).performClick();
        AddMaterial file = next(material, AddMaterial.class);
        ((Spinner) file.findViewById(R.id.typeSpinner)).setSelection(2);
        // Browse starts a picker; the intent it started is answered below with the picked
        // document.
        file.findViewById(R.id.browseFile).performClick();
        Uri picked = Uri.parse("content://documents.example/notes");
        // The cursor answers any query on the picked URI with the name notes.pdf, so the form sees
        // a PDF file name.
        shadowOf(file.getContentResolver()).setCursor(picked, new BaseCursor() { // the picked document's name
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return "notes.pdf"; }
            @Override public void close() { }
        });
        // Reading the picked document gives these few bytes.
        shadowOf(file.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("%PDF-1.4".getBytes()));
        // Returns the picked URI to the form as the picker's result for the intent it started.
        shadowOf(file).receiveResult(shadowOf(file).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // The URL field is filled in the background; waiting for the .pdf ending makes sure the
        // save sees the value.
        waitFor(() -> ((EditText) file.findViewById(R.id.urlET)).getText().toString().endsWith(".pdf"));
        ((EditText) file.findViewById(R.id.descriptionET)).setText("Notes");
        file.saveButton(null);
        back(material, file);
        // Both items reach the server only with this save.
        save(material);

        StudyMaterial reopened = openMaterial(topics);
        // Reloaded from the server, the list holds the link and then the file.
        assertEquals(2, reopened.listView.getAdapter().getCount());
        assertEquals("Lenses", row(reopened.listView, 0, R.id.descriptionTV));
        View item = reopened.listView.getAdapter().getView(0, null, reopened.listView);
        assertEquals(View.GONE, item.findViewById(R.id.dataTV).getVisibility()); // the item's JSON is not shown
        // Tapping the link must open the saved URL with ACTION_VIEW.
        item.findViewById(R.id.urlTV).performClick();
        Intent browser = shadowOf(reopened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://optics.example/lenses", browser.getDataString());
        reopened.listView.getAdapter().getView(1, null, reopened.listView).findViewById(R.id.fileLayout).performClick();
        WebViewActivity viewer = next(reopened, WebViewActivity.class);
        // The viewer must load exactly the URL the form received after the file pick.
        assertEquals(((EditText) file.findViewById(R.id.urlET)).getText().toString(), shadowOf(viewer.webView).getLastLoadedUrl());
    }

    /** A category is renamed and made inactive, then deleted; the list shows each change from the server. */
    @Test
    public void editAndDeleteCategory() throws Exception {
        MaterialCategoryList categories = addCategory("Chemistry");
        pick(categories.categoryListView, 0, 1);
        EditMaterialCategory edit = next(categories, EditMaterialCategory.class);
        ((EditText) edit.findViewById(R.id.categoryNameET)).setText("Organic Chemistry");
        ((CheckBox) edit.findViewById(R.id.statusCB)).setChecked(false);
        edit.saveButton(null);
        back(categories, edit);
        // Waits for the list to reload after the edit screen closes.
        waitFor(() -> !categories.mProgress.isShowing());
        assertEquals("Organic Chemistry", row(categories.categoryListView, 0, R.id.categoryNameTextView));
        assertEquals("INACTIVE", row(categories.categoryListView, 0, R.id.categoryStatusTextView));

        pick(categories.categoryListView, 0, 1);
        EditMaterialCategory delete = next(categories, EditMaterialCategory.class);
        delete.deleteButton(null);
        // The delete asks for confirmation before it reaches the server.
        confirm();
        back(categories, delete);
        // Both conditions are needed: the empty count is only final once the reload's progress
        // dialog is gone.
        waitFor(() -> categories.categoryListView.getAdapter().getCount() == 0 && !categories.mProgress.isShowing());
    }

    /** A category is renamed after its batch was removed from the device. */
    @Test
    public void editCategoryWithoutBatches() throws Exception {
        MaterialCategoryList categories = addCategory("Biology");
        // Removes every batch row on the device, so the edit screen opens with no batches to list.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("DELETE FROM batch_details");
        pick(categories.categoryListView, 0, 1);
        EditMaterialCategory edit = next(categories, EditMaterialCategory.class);
        ((EditText) edit.findViewById(R.id.categoryNameET)).setText("Zoology");
        edit.saveButton(null);
        back(categories, edit);
        // The rename must still reach the server and show in the list.
        waitFor(() -> "Zoology".equals(row(categories.categoryListView, 0, R.id.categoryNameTextView)));
    }

    /** A sub-category is renamed, then deleted; the list shows each change from the server. */
    @Test
    public void editAndDeleteSubCategory() throws Exception {
        SubCategoryList topics = addTopic();
        // On a sub-category row, 0 opens the edit screen.
        pick(topics.listView, 0, 0);
        EditMaterialSubCategory edit = next(topics, EditMaterialSubCategory.class);
        ((EditText) edit.findViewById(R.id.categoryNameET)).setText("Wave optics");
        edit.saveButton(null);
        back(topics, edit);
        waitFor(() -> !topics.mProgress.isShowing());
        assertEquals("Wave optics", row(topics.listView, 0, R.id.categoryNameTextView));

        pick(topics.listView, 0, 0);
        EditMaterialSubCategory delete = next(topics, EditMaterialSubCategory.class);
        delete.deleteButton(null);
        confirm();
        back(topics, delete);
        waitFor(() -> topics.listView.getAdapter().getCount() == 0 && !topics.mProgress.isShowing());
    }

    /** A YouTube item is saved, played from the reloaded list, then deleted and saved again. */
    @Test
    public void youtubeItemPlayedAndDeleted() throws Exception {
        SubCategoryList topics = addTopic();
        StudyMaterial material = openMaterial(topics);
        material.findViewById(R.id.fab).performClick();
        // The type spinner is left at its first position; the player check below shows the item is
        // treated as a YouTube video.
        AddMaterial video = next(material, AddMaterial.class);
        ((EditText) video.findViewById(R.id.urlET)).setText("https://youtu.be/abc123");
        ((EditText) video.findViewById(R.id.descriptionET)).setText("Refraction");
        video.saveButton(null);
        back(material, video);
        save(material);

        StudyMaterial reopened = openMaterial(topics);
        assertEquals(1, reopened.listView.getAdapter().getCount());
        // The thumbnail opens YoutubePlayer, whose web view must load the saved URL.
        reopened.listView.getAdapter().getView(0, null, reopened.listView).findViewById(R.id.youtubeImageView).performClick();
        YoutubePlayer player = next(reopened, YoutubePlayer.class);
        assertEquals("https://youtu.be/abc123", shadowOf(player.webView).getLastLoadedUrl());
        // Clicking the row asks to delete it; after the confirm, the row is gone from the screen
        // at once.
        reopened.listView.performItemClick(reopened.listView.getAdapter().getView(0, null, reopened.listView), 0, 0);
        confirm();
        assertEquals(0, reopened.listView.getAdapter().getCount());
        // The deletion reaches the server only with this save, which the last reopen checks.
        save(reopened);
        assertEquals(0, openMaterial(topics).listView.getAdapter().getCount());
    }
}
