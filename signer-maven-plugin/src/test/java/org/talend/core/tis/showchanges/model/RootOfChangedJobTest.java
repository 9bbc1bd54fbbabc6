/*
 * Builds the change tree between two versions of the example job and checks it as text. compare
 * copies the example project into a folder and can overwrite both versions' .item files with given
 * text. It then reads every version of the job from the repository factory and generates the tree
 * for one pair. dump renders that tree with one node per line. Most tests edit the example .item
 * text with regular expressions, write the original as the older version and the edit as the newer
 * one, then compare the whole dump. That comparison pins both the content of the tree and the
 * order of its children.
 */
package org.talend.core.tis.showchanges.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.tis.showchanges.model.changes.IChanges;
import org.talend.core.tis.showchanges.model.detail.ChangeDetail;
import org.talend.core.tis.showchanges.model.detail.IChangeDetail;

/** The change tree of two versions of the example job, and the rules it is built by. */
public class RootOfChangedJobTest {

    @TempDir
    Path dir;

    /** The change tree between two versions of the example job, the first one's .item replaced when text is given. */
    public static CompareDiffChangesRoot compare(Path project, String version, String other, String oldText,
            String newText) throws Exception {
        // Tests that compare twice pass a fresh subfolder for the second call, so each comparison
        // reads its own copy.
        FileUtils.copyDirectory(new File("example/DEMO"), project.toFile());
        // With null text, the example's own .item files are compared. Otherwise oldText goes to
        // version and newText to other, whatever the example holds for them.
        if (oldText != null) {
            Files.writeString(project.resolve("process/load_customers_" + version + ".item"), oldText);
            Files.writeString(project.resolve("process/load_customers_" + other + ".item"), newText);
        }
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        Project demo = factory.readProject(project.toFile());
        // Every version of the job with this property id. The get() calls below throw
        // NoSuchElementException if a requested version is missing.
        List<IRepositoryViewObject> versions = factory.getAllVersion(demo, "_DEMO_job_load_customers", false);
        IRepositoryViewObject one = versions.stream().filter(v -> v.getVersion().equals(version)).findFirst().get();
        IRepositoryViewObject two = versions.stream().filter(v -> v.getVersion().equals(other)).findFirst().get();
        // The newer version, other, comes first. The first test expects getSVNVersion to return
        // the older version (0.1) and getCurrentVersion the newer one (0.3).
        CompareDiffChangesRoot root = new CompareDiffChangesRoot(two, one);
        // The children are generated here, so callers receive a root whose tree is already
        // complete.
        root.generateChangeChildren();
        return root;
    }

    private String changes(String oldText, String newText) throws Exception {
        // Always 0.1 as old and 0.2 as new in the shared temporary folder, so this can run only
        // once per test.
        return dump(compare(dir, "0.1", "0.2", oldText, newText), "");
    }

    private static String example(String version) throws Exception {
        return Files.readString(Path.of("example/DEMO/process/load_customers_" + version + ".item"));
    }

    /** One line a change, name[status], with its details (name: old > new), its children indented. */
    static String dump(IChanges change, String indent) {
        // A node prints as name[status]. A status that was never set prints as null, as for the
        // Jobsettings, Components and Connectors groups.
        StringBuilder text = new StringBuilder(indent + change.getName() + '[' + change.getStatus() + ']');
        for (IChangeDetail detail : change.getChangeDetails()) {
            // Each detail is cast to read its old and new values; any other implementation throws
            // ClassCastException here.
            ChangeDetail one = (ChangeDetail) detail;
            // Each detail is appended as " | name: old > new". Empty values print as nothing, so a
            // deleted parameter reads "tJava_1 > ".
            text.append(" | ").append(one.getName()).append(": ").append(one.getOldValue()).append(" > ")
                    .append(one.getNewValue());
        }
        text.append('\n');
        for (IChanges child : change.getChildrenChanges()) {
            // Children are printed two spaces deeper than their parent, depth first, in the tree's
            // own order.
            text.append(dump(child, indent + "  "));
        }
        return text.toString();
    }

    /**
     * Detail lines for the id and name columns when a schema holding both is added. Blank column
     * fields print as a single space on each side, so "comment:   >   " means blank on both sides.
     * Length and precision start from 0, for example 0 > 10 for id and 0 > 64 for name.
     */
    private static final String ADDED_COLUMNS = "          id[added] | comment:   >   | default:   >   | label:   > id | length: 0 > 10 "
            + "| originalDBName:   > id | pattern:   >   | precision: 0 > 0 | talendtype:   > id_Integer | type:   >  \n"
            + "          name[added] | comment:   >   | default:   >   | label:   > name | length: 0 > 64 "
            + "| originalDBName:   > name | pattern:   >   | precision: 0 > 0 | talendtype:   > id_String | type:   >  \n";

    @Test
    void eachChangeOfTheExampleJobOnceUnderItsComponentWithItsStatusAndValues() throws Exception {
        // Compares the example's own versions 0.1 and 0.3, with no text replaced; this dump shows
        // every kind of node the tree can have.
        CompareDiffChangesRoot root = compare(dir, "0.1", "0.3", null, null);
        assertEquals("load_customers[null]\n"
                + "  Jobsettings[null]\n"
                + "    Stats & Logs[modified] | ON_STATCATCHER_FLAG: false > true\n"
                + "  Components[null]\n"
                + "    tJava_1[deleted]\n"
                + "      Parameters[deleted] | UNIQUE_NAME: tJava_1 >  | ACTIVATE: true >  "
                + "| CODE: System.out.println(\"loading customers\"); > \n"
                + "    tRowGenerator_1[modified]\n"
                + "      Parameters[modified] | NB_ROWS: 100 > 1000\n"
                + "      Schemas[modified]\n"
                + "        tRowGenerator_1[modified]\n"
                + "          name[modified] | length: 64 > 128\n"
                + "    tMap_1[modified]\n"
                + "      OutputTable[modified]\n"
                + "        out2[added]\n"
                + "      VarsTable[modified]\n"
                + "        Var[modified]\n"
                + "          name_length[added] | Expression:  > row1.name.length() | Name:  > name_length | Type:  > id_Integer\n"
                + "      Schemas[null]\n"
                + "        out2[added]\n" + ADDED_COLUMNS
                + "    tLogRow_1[modified]\n"
                + "      Parameters[modified] | ACTIVATE: true > false\n"
                + "    tFileOutputDelimited_1[added]\n"
                + "      Parameters[added] | UNIQUE_NAME:  > tFileOutputDelimited_1 | ACTIVATE:  > true "
                + "| FILENAME:  > \"/tmp/customers.csv\" | FIELDSEPARATOR:  > \";\"\n"
                + "      Schemas[added]\n"
                + "        tFileOutputDelimited_1[added]\n" + ADDED_COLUMNS
                + "  Connectors[null]\n"
                + "    out2[added]\n"
                + "      Source & Target[null] | Source:  > tMap_1 | Target:  > tFileOutputDelimited_1\n"
                + "      Parameters[null]\n", dump(root, ""));
        // The root is named after the job, without its version.
        assertEquals("load_customers", root.getSVNName());
        assertEquals("0.1", root.getSVNVersion());
        assertEquals("0.3", root.getCurrentVersion());
    }

    @Test
    void equalVersionsShowNoChange() throws Exception {
        // Identical text leaves only the three groups, none of them with children.
        assertEquals("load_customers[null]\n  Jobsettings[null]\n  Components[null]\n  Connectors[null]\n",
                changes(example("0.1"), example("0.1")));
    }

    @Test
    void columnsAreComparedFieldByFieldOrByLabelWhenTheirNumberChanged() throws Exception {
        String old = example("0.1");
        // Adds an email column to tRowGenerator_1's schema and changes name in tLogRow_1's schema.
        // The added column is listed with all its fields, matched by label since the column count
        // changed. The column changed in place is listed only with the fields that differ.
        String changed = old.replaceFirst("(<column name=\"name\" type=\"id_String\" length=\"64\" nullable=\"true\" originalDbColumnName=\"name\"/>)",
                        "$1\n      <column name=\"email\" type=\"id_String\" length=\"128\" comment=\"address\"/>")
                .replaceFirst("(<metadata name=\"tLogRow_1\" connector=\"FLOW\">\n.*\n)      <column name=\"name\" type=\"id_String\" length=\"64\"",
                        "$1      <column name=\"name\" type=\"id_Object\" length=\"80\"");
        assertEquals("load_customers[null]\n  Jobsettings[null]\n  Components[null]\n"
                + "    tRowGenerator_1[modified]\n"
                + "      Schemas[modified]\n"
                + "        tRowGenerator_1[modified]\n"
                + "          email[added] | comment:   > address | default:   >   | label:   > email | length: 0 > 128 "
                + "| originalDBName:   >   | pattern:   >   | precision: 0 > 0 | talendtype:   > id_String | type:   >  \n"
                + "    tLogRow_1[modified]\n"
                + "      Schemas[modified]\n"
                + "        tLogRow_1[modified]\n"
                + "          name[modified] | length: 64 > 80 | talendtype: id_String > id_Object\n"
                + "  Connectors[null]\n", changes(old, changed));
    }

    @Test
    void severalChangesOfOneComponentShowOnceUnderIt() throws Exception {
        // Adds a LABEL parameter to tMap_1 on both sides, so the first edit below can find
        // ACTIVATE on the line right after it.
        String old = example("0.3").replace("value=\"tMap_1\" field=\"TEXT\"/>",
                "value=\"tMap_1\" field=\"TEXT\"/>\n    <elementParameter name=\"LABEL\" value=\"mapper\" field=\"TEXT\"/>");
        // Makes three kinds of change in one component: ACTIVATE, a length in out1's schema and
        // the size state of every output table. tMap_1 must appear once, with all three groups
        // under it.
        String changed = old.replaceFirst("(\"mapper\" field=\"TEXT\"/>\n.*)true", "$1false")
                .replaceFirst("(<metadata name=\"out1\"(.*\n){2}.*)64", "$1100")
                .replaceAll("(outputTables name=\"out.\" sizeState=\")INTERMEDIATE", "$1MINIMIZED");
        assertEquals("load_customers[null]\n  Jobsettings[null]\n  Components[null]\n"
                + "    tMap_1[modified]\n"
                + "      Parameters[modified] | ACTIVATE: true > false\n"
                + "      Schemas[modified]\n"
                + "        out1[modified]\n"
                + "          name[modified] | length: 64 > 100\n"
                + "      OutputTable[modified]\n"
                + "        out1[modified]\n"
                + "          Properties[modified] | SizeState: INTERMEDIATE > MINIMIZED\n"
                + "        out2[modified]\n"
                + "          Properties[modified] | SizeState: INTERMEDIATE > MINIMIZED\n"
                + "  Connectors[null]\n", changes(old, changed));
    }

    @Test
    void aTableAfterOneWithAnAddedColumnIsShownAsModified() throws Exception {
        String old = example("0.3");
        // Adds a column to out1 and changes a length in out2. out2 must still show as modified
        // with only its own change, even though it comes after a table whose column count changed.
        String changed = old.replaceFirst("(<metadata name=\"out1\"(.*\n){2}.*\n)", "$1      <column name=\"email\" type=\"id_String\"/>\n")
                .replaceFirst("(<metadata name=\"out2\"(.*\n){2}.*)64", "$1100");
        assertEquals("load_customers[null]\n  Jobsettings[null]\n  Components[null]\n"
                + "    tMap_1[modified]\n"
                + "      Schemas[modified]\n"
                + "        out1[modified]\n"
                + "          email[added] | comment:   >   | default:   >   | label:   > email | length: 0 > 0 "
                + "| originalDBName:   >   | pattern:   >   | precision: 0 > 0 | talendtype:   > id_String | type:   >  \n"
                + "        out2[modified]\n"
                + "          name[modified] | length: 64 > 100\n"
                + "  Connectors[null]\n", changes(old, changed));
    }

    @Test
    void aComponentThatGainsATableKeepsItsOtherChanges() throws Exception {
        String old = example("0.3");
        // Besides ACTIVATE and a length, the third edit copies out2's four metadata lines as out3.
        // The schema thus gains a table, and the other changes must stay listed next to it.
        String changed = old.replaceFirst("(value=\"tMap_1\" field=\"TEXT\"/>\n.*)true", "$1false")
                .replaceFirst("(<metadata name=\"out1\"(.*\n){2}.*)64", "$1100")
                .replaceFirst("(<metadata name=\")out2(\"(.*\n){4})", "$1out2$2    $1out3$2");
        assertEquals("load_customers[null]\n  Jobsettings[null]\n  Components[null]\n"
                + "    tMap_1[modified]\n"
                + "      Parameters[modified] | ACTIVATE: true > false\n"
                + "      Schemas[modified]\n"
                + "        out1[modified]\n"
                + "          name[modified] | length: 64 > 100\n"
                + "        out3[added]\n" + ADDED_COLUMNS
                + "  Connectors[null]\n", changes(old, changed));
    }

    @Test
    void eachChangedColumnShowsWithItsOwnValues() throws Exception {
        String old = example("0.3");
        // Changes id's length from 10 to 12 and name's from 64 to 80; each column must report its
        // own values, not its neighbour's.
        String changed = old.replaceFirst("(<metadata name=\"tFileOutputDelimited_1\".*\n.*)10(.*\n.*)64", "$112$280");
        assertEquals("load_customers[null]\n  Jobsettings[null]\n  Components[null]\n"
                + "    tFileOutputDelimited_1[modified]\n"
                + "      Schemas[modified]\n"
                + "        tFileOutputDelimited_1[modified]\n"
                + "          id[modified] | length: 10 > 12\n"
                + "          name[modified] | length: 64 > 80\n"
                + "  Connectors[null]\n", changes(old, changed));
        // a field absent from both versions of the next column does not take the changed column's values
        old = example("0.3").replaceFirst("(<metadata name=\"tFileOutputDelimited_1\".*\n.*key=\"true\")",
                "$1 comment=\"customer number\"");
        // Only id, whose comment changed, is listed; name has no comment in either version and
        // shows no change.
        assertEquals("load_customers[null]\n  Jobsettings[null]\n  Components[null]\n"
                + "    tFileOutputDelimited_1[modified]\n"
                + "      Schemas[modified]\n"
                + "        tFileOutputDelimited_1[modified]\n"
                + "          id[modified] | comment: customer number > customer id\n"
                + "  Connectors[null]\n",
                dump(compare(dir.resolve("next"), "0.1", "0.2", old, old.replace("customer number", "customer id")), ""));
    }

    @Test
    void aTriggerConnectionIsCompared() throws Exception {
        String old = example("0.3");
        // Inserts a SUBJOB_OK connection before the parameters; it is listed under Connectors by
        // its label, just like a data flow.
        String changed = old.replace("  <parameters>", "  <connection source=\"tRowGenerator_1\" target=\"tFileOutputDelimited_1\" "
                + "connectorName=\"SUBJOB_OK\" label=\"OnSubjobOk1\"/>\n  <parameters>");
        assertEquals("load_customers[null]\n  Jobsettings[null]\n  Components[null]\n  Connectors[null]\n"
                + "    OnSubjobOk1[added]\n"
                + "      Source & Target[null] | Source:  > tRowGenerator_1 | Target:  > tFileOutputDelimited_1\n"
                + "      Parameters[null]\n", changes(old, changed));
    }

    @Test
    void connectionsAreMatchedByNameAndParallelOnesBySourceAndTargetToo() throws Exception {
        // Old side: out1 gets a MONITOR_CONNECTION parameter, and row1 becomes a PARALLELIZE
        // connection.
        String old = example("0.1").replace("label=\"out1\"/>", "label=\"out1\">\n    <elementParameter name=\"MONITOR_CONNECTION\" "
                + "value=\"false\" field=\"CHECK\"/>\n  </connection>").replace("connectorName=\"FLOW\" label=\"row1\"",
                        "connectorName=\"PARALLELIZE\" label=\"row1\"");
        // New side: out1 targets tJava_1 with the parameter set to true, and the parallel row1
        // targets tLogRow_1. out1 keeps its name and shows as modified. The parallel row1, whose
        // target changed, shows as deleted with its old source and target.
        String changed = old.replace("target=\"tLogRow_1\"", "target=\"tJava_1\"").replace("\"false\" field=\"CHECK\"/>\n  </connection>",
                "\"true\" field=\"CHECK\"/>\n  </connection>").replace("target=\"tMap_1\" connectorName=\"PARALLELIZE\"",
                        "target=\"tLogRow_1\" connectorName=\"PARALLELIZE\"");
        // (?s) lets .* cross lines, so everything before the Connectors group is dropped and only
        // the start of that group is checked.
        String connectors = changes(old, changed).replaceAll("(?s).*  Connectors", "  Connectors");
        assertTrue(connectors.startsWith("  Connectors[null]\n"
                + "    row1[deleted]\n"
                + "      Source & Target[deleted] | Source: tRowGenerator_1 >  | Target: tMap_1 > \n"
                + "      Parameters[null]\n"
                + "    out1[modified]\n"
                + "      Parameters[modified] | MONITOR_CONNECTION: false > true\n"
                + "      Source & Target[modified] | Target: tLogRow_1 > tJava_1\n"), connectors);
    }

    @Test
    void tMapTablesAreComparedByNameThenByPropertiesAndEntries() throws Exception {
        String old = example("0.1");
        // Changes the input table's lookup mode, one output expression and one variable
        // expression, and adds an output entry named email.
        String changed = old.replace("lookupMode=\"LOAD_ONCE\"", "lookupMode=\"RELOAD\"")
                .replace("<mapperTableEntries name=\"name\" expression=\"Var.upper_name\" type=\"id_String\"/>",
                        "<mapperTableEntries name=\"name\" expression=\"row1.name\" type=\"id_String\"/>\n"
                                + "        <mapperTableEntries name=\"email\" type=\"id_String\"/>")
                .replace("expression=\"row1.name.toUpperCase()\"", "expression=\"row1.name.trim()\"");
        // An added entry is grouped under a node named after the newer version,
        // load_customers_0.2, with the entry's name listed without a status.
        assertEquals("load_customers[null]\n  Jobsettings[null]\n  Components[null]\n"
                + "    tMap_1[modified]\n"
                + "      InputTable[modified]\n"
                + "        row1[modified]\n"
                + "          Properties[modified] | LookupMode: LOAD_ONCE > RELOAD\n"
                + "      OutputTable[modified]\n"
                + "        out1[modified]\n"
                + "          Expression[modified] | name: Var.upper_name > row1.name\n"
                + "          added in load_customers_0.2[added]\n"
                + "            email[null]\n"
                + "      VarsTable[modified]\n"
                + "        Var[modified]\n"
                + "          upper_name[modified] | Expression: row1.name.toUpperCase() > row1.name.trim()\n"
                + "  Connectors[null]\n", changes(old, changed));
    }

    @Test
    void anOutputTableWhoseEntriesWereOnlyRemovedIsShown() throws Exception {
        String old = example("0.3");
        // Removes only out1's name entry. The table must still show, with the entry grouped under
        // the older version's name.
        String changed = old.replaceFirst("(<outputTables name=\"out1\".*\n.*\n) *<mapperTableEntries name=\"name\".*\n", "$1");
        assertEquals("load_customers[null]\n  Jobsettings[null]\n  Components[null]\n"
                + "    tMap_1[modified]\n"
                + "      OutputTable[modified]\n"
                + "        out1[modified]\n"
                + "          deleted in load_customers_0.1[deleted]\n"
                + "            name[null]\n"
                + "  Connectors[null]\n", changes(old, changed));
    }

    @Test
    void aComponentWhoseOnlyChangesAreRemovedOrAddedTablesIsListed() throws Exception {
        String full = example("0.3");
        // Removes four lines each for the out2 schema, the input table, the out2 output table and
        // the var table.
        String fewer = full.replaceFirst(" *<metadata name=\"out2\"(.*\n){4}", "")
                .replaceFirst(" *<inputTables (.*\n){4}", "").replaceFirst(" *<outputTables name=\"out2\"(.*\n){4}", "")
                .replaceFirst(" *<varTables (.*\n){4}", "");
        assertEquals("load_customers[null]\n  Jobsettings[null]\n  Components[null]\n"
                + "    tMap_1[modified]\n"
                + "      Schemas[modified]\n"
                + "        out2[deleted]\n"
                + "      InputTable[modified]\n"
                + "        row1[deleted]\n"
                + "      OutputTable[modified]\n"
                + "        out2[deleted]\n"
                + "      VarsTable[modified]\n"
                + "        Var[deleted]\n"
                + "  Connectors[null]\n", changes(full, fewer));
        // Reversed, in a folder of its own, the same tables show as added; here the Schemas group,
        // without status, comes after the three table groups.
        assertEquals("load_customers[null]\n  Jobsettings[null]\n  Components[null]\n"
                + "    tMap_1[modified]\n"
                + "      InputTable[modified]\n"
                + "        row1[added]\n"
                + "      OutputTable[modified]\n"
                + "        out2[added]\n"
                + "      VarsTable[modified]\n"
                + "        Var[added]\n"
                + "      Schemas[null]\n"
                + "        out2[added]\n" + ADDED_COLUMNS
                + "  Connectors[null]\n", dump(compare(dir.resolve("added"), "0.1", "0.2", fewer, full), ""));
    }

    @Test
    void varEntriesArePairedByNameEachWithItsOwnChanges() throws Exception {
        String old = example("0.3");
        String vars = "load_customers[null]\n  Jobsettings[null]\n  Components[null]\n"
                + "    tMap_1[modified]\n"
                + "      VarsTable[modified]\n"
                + "        Var[modified]\n";
        // Changes two vars in one field each; each var is paired with its namesake and shows only
        // its own field.
        assertEquals(vars + "          upper_name[modified] | Expression: row1.name.toUpperCase() > row1.name.toLowerCase()\n"
                + "          name_length[modified] | Type: id_Integer > id_Long\n"
                + "  Connectors[null]\n", changes(old, old.replace("toUpperCase", "toLowerCase")
                        .replace("length()\" type=\"id_Integer", "length()\" type=\"id_Long")));
        // Removing upper_name lists it as deleted, with all three fields going to empty, while the
        // unchanged name_length is not listed.
        assertEquals(vars + "          upper_name[deleted] | Expression: row1.name.toUpperCase() >  | Name: upper_name >  "
                + "| Type: id_String > \n"
                + "  Connectors[null]\n", dump(compare(dir.resolve("deleted"), "0.1", "0.2", old,
                        old.replaceFirst(" *<mapperTableEntries name=\"upper_name\".*\n", "")), ""));
    }
}
