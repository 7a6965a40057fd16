/*
 * Tests DataSync against a SyncServer that is started fresh for each test. setUp builds a new
 * activity, a note table and a note_item table, clears DataSync's static rule sets, initialises
 * DataSync with the server address and gives it its rules. The tests then check how rows, child
 * rows, uploaded files, deletions and schema move between client and server. syncAndWait drives
 * the main looper until the sync handler reports the end. tearDown closes the database and stops
 * the server.
 */
package eclipse;

import static eclipse.DBTest.rec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import syncserver.SyncServer;

/** Data sync with the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
  SyncServer server;

  @Before
  public void setUp() throws Exception {
    // Each test gets its own server, so rows it changes on the server side do not reach the next
    // test.
    server = new SyncServer();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Util.init(activity);
    // The authorization is a shared static, so it is reset here; otherwise a login in an earlier
    // test would still apply.
    Util.AUTHORIZATION = "";
    DB.init(activity, "sync.db");
    DB.exec("CREATE TABLE note (id INTEGER PRIMARY KEY, user_id INTEGER, title TEXT, photo TEXT, updated_at TEXT, deleted_at TEXT)");
    DB.exec("CREATE TABLE note_item (id INTEGER PRIMARY KEY, note_id INTEGER, text TEXT, updated_at TEXT, deleted_at TEXT)");
    // The schema is re-read after the CREATE statements, so DB knows both new tables before
    // DataSync is given rules for them.
    DB.parseSchema();
    // DataSync keeps its rules in static collections that outlive a test, so they are emptied
    // before new rules are added.
    DataSync.GetRule.clear();
    DataSync.PutRule.clear();
    DataSync.DelRule.clear();
    DataSync.ExcludeId.clear();
    DataSync.UploadField.clear();
    // deletionsOfEachKindReachTheOtherSide changes both delete settings, so they are put back to
    // type 2 and non-simple here.
    DataSync.SYNC_DELETE_TYPE = 2;
    DataSync.SIMPLE_DELETE = false;
    DataSync.init(server.address(), "app");
    // Only note rows with user_id 1 are synced, while the always-true condition takes every
    // note_item row.
    DataSync.addRule("note", "user_id=1");
    DataSync.addRule("note_item", "1=1");
    // Linking note_item as a child of note is what lets a child's note_id follow its parent's new
    // id after the sync.
    DataSync.addChildTables("note", "note_item");
  }

  @After
  public void tearDown() throws Exception {
    DB.close();
    server.stop();
  }


  @Test
  public void syncBringsServerRowsAndSendsLocalOnesWithTheirFiles() throws Exception {
    assertTrue(DataSync.login("amy", "secret"));
    // The file sits under the external cache path, and the relative path pic/a.jpg is what the
    // note's photo column stores.
    File photo = new File(Util.getExternalCachePath("pic/a.jpg"));
    photo.getParentFile().mkdirs();
    Files.write(photo.toPath(), new byte[] {1, 2, 3});
    // Marks photo as a file column, so the file it names is uploaded along with the row.
    DataSync.addUploadField("note", "photo");
    DataSync.insertRecord("note", rec("user_id", "1", "title", "new note", "photo", "pic/a.jpg", "deleted_at", ""));
    // The note_id of -1 points at the note inserted just above; after the sync the test expects it
    // to become that note's server id, 3.
    DataSync.insertRecord("note_item", rec("note_id", "-1", "text", "eggs", "deleted_at", ""));
    DataSync.insertRecord("note", rec("user_id", "1", "title", "no photo", "deleted_at", ""));

    syncAndWait();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(DataSync.LAST_SYNC, DataSync.getLastSync("note"));
    // Ordering by id puts the row fetched from the server first, then the two local notes in the
    // order they were inserted.
    assertEquals(Arrays.asList("shopping list", "new note", "no photo"), DB.getCol("SELECT title FROM note ORDER BY id"));
    assertEquals("3", DB.getOne("SELECT id FROM note WHERE title='new note'"));
    assertEquals("3", DB.getOne("SELECT note_id FROM note_item WHERE text='eggs'"));
    assertEquals("3", server.query("SELECT note_id FROM note_item WHERE text='eggs'").get(0).get("note_id"));
    assertEquals("new note", server.query("SELECT title FROM note WHERE id=3").get(0).get("title"));
    // The uploaded bytes land under server.uploads at the same relative path the photo column
    // holds.
    assertTrue(Arrays.equals(new byte[] {1, 2, 3}, Files.readAllBytes(server.uploads.resolve("pic/a.jpg"))));
  }

  /** Syncs (action 1, with the progress dialog) and waits until the handler hears of the end. */
  static void syncAndWait() throws InterruptedException {
    // A one-element array lets the anonymous handler set the flag from inside the inner class.
    final boolean[] done = {false};
    // The handler is bound to the main looper, so its message is only delivered when the loop
    // below idles that looper.
    DataSync.syncTableData(1, true, new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        done[0] = true;
      }
    });
    // Up to 200 rounds of 50 ms, about ten seconds, idling the main looper each round so messages
    // posted by the sync are delivered.
    for (int i = 0; i < 200 && !done[0]; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    assertTrue(done[0]);
    // A last idle runs whatever was posted after the handler's message, before the caller checks
    // the dialog.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void aSyncThatCannotReachTheServerLeavesLocalChangesToSend() throws Exception {
    DataSync.insertRecord("note", rec("user_id", "1", "title", "offline", "deleted_at", ""));
    // The note is inserted locally first, then the server is stopped, so the sync cannot reach it.
    server.stop();
    syncAndWait();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    // The last-sync time of note stays at INIT_DATETIME, so the offline note is still counted as
    // unsent.
    assertEquals(DataSync.INIT_DATETIME, DataSync.getLastSync("note"));
  }

  @Test
  public void aWrongPasswordGetsNoTokenAndNoData() {
    assertFalse(DataSync.login("amy", "wrong"));
    // Without a token, fetching fails and nothing is written to the note table.
    assertFalse(DataSync.getTableData(false));
    assertEquals(0, DB.getRecordCount("note"));
  }

  @Test
  public void deletionsOfEachKindReachTheOtherSide() throws Exception {
    assertTrue(DataSync.login("amy", "secret"));
    assertTrue(DataSync.getTableData(false));
    // With delete type 2, deleting locally logs one row in sync_delete, and delTableData then
    // removes note 1 on the server.
    DataSync.deleteRecord("note", "1");
    assertEquals(1, DB.getRecordCount("sync_delete"));
    assertTrue(DataSync.delTableData(false));
    assertTrue(server.query("SELECT * FROM note WHERE id=1").isEmpty());

    // Type 1 pulls a deletion made on the server: the client copies the server's deleted_at stamp
    // into its own note_item row.
    DataSync.SYNC_DELETE_TYPE = 1;
    server.deleteRow("note_item", "1", "2026-12-03 10:00:00");
    assertTrue(DataSync.delTableData(false));
    assertEquals("2026-12-03 10:00:00", DB.getOne("SELECT deleted_at FROM note_item WHERE id=1"));

    // With type 0 and SIMPLE_DELETE, note 5 is inserted the same on both sides and deleted on the
    // server. A count of 0 shows the client removes the row outright.
    DataSync.SYNC_DELETE_TYPE = 0;
    DataSync.SIMPLE_DELETE = true;
    DB.exec("INSERT INTO note VALUES (5, 1, 'copy', '', '2026-12-02 09:00:00', '')");
    server.exec("INSERT INTO note VALUES (5, 1, 'copy', '', '2026-12-02 09:00:00', '')");
    server.deleteRow("note", "5", "2026-12-04 10:00:00");
    assertTrue(DataSync.delTableData(false));
    assertEquals(0, DB.getRecordCount("note"));
  }

  @Test
  public void schemaSyncCreatesATableTheClientLacks() {
    assertTrue(DataSync.login("amy", "secret"));
    // The server has a tag table the client lacks; syncTableSchema creates it locally with exactly
    // these columns in this order.
    assertTrue(DataSync.syncTableSchema());
    assertEquals(Arrays.asList("id", "name", "updated_at"), DB.getAllField("tag"));
  }
}
