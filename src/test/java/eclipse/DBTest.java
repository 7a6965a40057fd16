/*
 * Robolectric tests of DB on test.db. Before each test the item table is created and the schema
 * parsed. After each test the static CSV settings are reset and the database closed, so no test
 * sees another's state. They fix the behaviour of the record helpers, quoting, update-or-insert,
 * SQL and CSV export, and CSV import rules, plus a check of Global.
 */
package eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/** SQLite storage through DB, export and import, shared values through Global. */
@RunWith(RobolectricTestRunner.class)
public class DBTest {

  @Before
  public void open() {
    DB.init(RuntimeEnvironment.getApplication(), "test.db");
    DB.exec("CREATE TABLE item (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, qty INTEGER)");
    DB.parseSchema();
  }

  @After
  public void close() {
    // These statics keep their values between tests, so values changed in a test are put back
    // here.
    DB.CSV_SEP = ",";
    DB.CSV_IGNORE_UNKNOWN = false;
    DB.close();
  }

  /** A record of the given key, value pairs. */
  public static Hashtable rec(String... kv) {
    Hashtable h = new Hashtable();
    // Reads the arguments two at a time as key then value; an odd count throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < kv.length; i += 2) h.put(kv[i], kv[i + 1]);
    return h;
  }

  @Test
  public void storesQueriesAndDescribesRecords() throws Exception {
    assertEquals(1, DB.insertRecord("item", rec("name", "pen", "qty", "3")));
    // insertRecord also takes a JSONObject; the number 7 is read back as the string "7".
    DB.insertRecord("item", new JSONObject("{\"name\":\"ink\",\"qty\":7}"));
    assertEquals(2, DB.getRecordCount("item"));
    // The last insert id comes back as the string "2" after two inserts.
    assertEquals("2", DB.getLastInsertId("item"));
    assertEquals("7", DB.getOne("SELECT qty FROM item WHERE name='ink'"));
    assertEquals(Arrays.asList("pen", "ink"), DB.getCol("SELECT name FROM item ORDER BY id"));
    assertEquals("3", DB.getMap("SELECT name, qty FROM item").get("pen"));
    assertEquals("ink", DB.getRecord("item", "id", "2").get("name"));
    assertEquals(1, DB.updateRecord("item", rec("id", "1", "name", "pencil")));
    assertTrue(DB.checkRecord("item", rec("name", "pencil"), "name"));
    // Table and column names match regardless of case: "ITEM" and "Qty" find the INTEGER column.
    assertEquals("INTEGER", DB.getTableFieldType("ITEM", "Qty"));
    assertEquals(Arrays.asList("id", "name", "qty"), DB.getAllField("item"));
    assertTrue(DB.getAllTable().contains("item"));
    assertTrue(DB.dump("item").contains("pencil"));
    DB.deleteRecord("item", 1);
    assertEquals(1, DB.getAll("SELECT * FROM item").size());
    DB.insertRecord("item", rec("name", "cap", "qty", "1"));
    DB.insertRecord("item", rec("name", "cup", "qty", "1"));
    // A JSONArray of id objects deletes rows 3 and 4 (cap and cup). Only ink, id 2, is left, since
    // pen was deleted before.
    assertTrue(DB.deleteRecord("item", new org.json.JSONArray("[{\"id\":\"3\"},{\"id\":\"4\"}]")));
    assertEquals(Arrays.asList("ink"), DB.getCol("SELECT name FROM item"));
    DB.exec("CREATE TABLE pic (id INTEGER, data BLOB)");
    DB.exec("INSERT INTO pic VALUES (1, x'010203')");
    // The BLOB column is read back as a string, not as bytes.
    assertEquals("AQID", ((Hashtable) DB.query("SELECT * FROM pic").get(0)).get("data"));
    // The second statement fails, so the batch returns false. The count of 1 after it shows the
    // first DELETE was not kept either, so the batch is all or nothing.
    assertFalse(DB.exec(new ArrayList(Arrays.asList("DELETE FROM item", "DELETE FROM nowhere"))));
    assertEquals(1, DB.getRecordCount("item"));
    DB.truncateTable("item");
    assertEquals(0, DB.getRecordCount("item"));
    DB.dropTable("item");
    assertFalse(DB.getAllTable().contains("item"));
  }

  @Test
  public void aValueWithAQuoteIsStoredAndFound() {
    // A value holding single quotes is stored and found by both checkExists forms and by
    // getRecord.
    DB.insertRecord("item", rec("name", "O'Brien's pen", "qty", "1"));
    assertTrue(DB.checkExists("item", "name", "O'Brien's pen"));
    assertTrue(DB.checkExists("item", rec("name", "O'Brien's pen")));
    assertEquals("1", DB.getRecord("item", rec("name", "O'Brien's pen")).get("qty"));
  }

  @Test
  public void updateInsertsAMissingRecordOnlyWhenAsked() {
    // With false, updating the missing id 5 returns 0 and adds no row. With true, the row is
    // inserted with id 5.
    assertEquals(0, DB.updateRecord("item", rec("id", "5", "name", "cup"), false));
    assertEquals(0, DB.getRecordCount("item"));
    DB.updateRecord("item", rec("id", "5", "name", "cup"), true);
    assertEquals("cup", DB.getRecord("item", "id", "5").get("name"));
  }

  @Test
  public void exportsSqlAndCsvAndImportsCsv() {
    DB.insertRecord("item", rec("name", "pen", "qty", "3"));
    DB.insertRecord("item", rec("name", "ink", "qty", "7"));
    DB.insertRecord("item", rec("name", "cup|\"big\"", "qty", "1"));
    ArrayList sql = DB.exportSQL("item", new ArrayList());
    // With an empty second list all three columns appear. Names are bracketed and every value is
    // quoted, numbers included.
    assertEquals("INSERT INTO [item]([id],[name],[qty]) VALUES('1','pen','3')", sql.get(0));
    DB.CSV_SEP = "|";
    // id is left out and true adds a header line. A field holding the separator or a quote is
    // wrapped in quotes with inner quotes doubled, so cup|"big" becomes "cup|""big""".
    ArrayList csv = DB.exportCSV("item", new ArrayList(Arrays.asList("id")), true);
    assertEquals(Arrays.asList("name|qty", "pen|3", "ink|7", "\"cup|\"\"big\"\"\"|1"), csv);
    assertEquals(Arrays.asList("pen|3", "ink|7", "\"cup|\"\"big\"\"\"|1"), DB.exportCSV("item", new ArrayList(Arrays.asList("id")), false));
    DB.truncateTable("item");
    // Importing the exported lines, header included, brings back the names with the quoting
    // undone, and the numbers in order.
    assertTrue(DB.importCSV("item", csv));
    assertEquals(Arrays.asList("pen", "ink", "cup|\"big\""), DB.getCol("SELECT name FROM item ORDER BY id"));
    assertEquals(Arrays.asList("3", "7", "1"), DB.getCol("SELECT qty FROM item ORDER BY id"));
  }

  @Test
  public void csvImportRefusesUnknownColumnsOrDropsThemWhenAsked() {
    // The header differs in case from the columns, and colour is not a column of item.
    ArrayList csv = new ArrayList(Arrays.asList("Name,colour,QTY", "pen,red,3", "cup,blue,2"));
    // An unknown column makes the whole import fail.
    assertFalse(DB.importCSV("item", csv));
    DB.init(RuntimeEnvironment.getApplication(), "test.db");
    DB.CSV_IGNORE_UNKNOWN = true;
    // With CSV_IGNORE_UNKNOWN, colour is dropped, Name and QTY match name and qty, and both lines
    // are imported.
    assertTrue(DB.importCSV("item", csv));
    assertEquals("2", DB.getOne("SELECT qty FROM item WHERE name='cup'"));
    assertEquals(2, DB.getRecordCount("item"));
    csv.add(null);
    // A null line makes the import fail. The count staying at 2 shows that rows from the lines
    // before it are not kept.
    assertFalse(DB.importCSV("item", csv));
    assertEquals(2, DB.getRecordCount("item"));
  }

  @Test
  public void globalSharesValuesBetweenCallers() {
    // A value set through Global is read back by a later call.
    Global.set("user", "amy");
    assertEquals("amy", Global.get("user"));
  }
}
