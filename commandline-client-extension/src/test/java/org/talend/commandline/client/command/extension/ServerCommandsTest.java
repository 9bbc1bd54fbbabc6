/*
 * Each test writes a server command with writeToString, compares the line with its expected form,
 * then reads the line back through the parse helper into a fresh command and checks the getters.
 * The helper splits the line with CommandStringBuilder.parse, checks that the first token is the
 * command name, and hands every later token to setValue under a name from the lists the test
 * passes. The changeMavenVersion test expects a quoted item filter holding escaped quotes to come
 * back as the plain text label="my job".
 */
package org.talend.commandline.client.command.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.talend.commandline.client.constant.extension.BuildItemSourcesCommandDefine;
import org.talend.commandline.client.util.CommandStringBuilder;

/**
 * Each command is written as the client sends it, then parsed as the server does: the line is split into its
 * tokens, and the arguments and options are put into a new command under their names.
 */
class ServerCommandsTest {

    /** Parses a line into the command; arguments are named in order, options by their short names. */
    private static <T extends AbstractServerCommand> T parse(String line, String commandName, T command, List<String> arguments,
            Map<String, String> options) {
        List<String> tokens = CommandStringBuilder.parse(line);
        assertEquals(commandName, tokens.get(0));
        // Index of the next argument name: positional tokens take the names in order, so a line
        // with more positional tokens than names throws IndexOutOfBoundsException from List.get.
        int argument = 0;
        for (int i = 1; i < tokens.size(); i++) {
            String token = tokens.get(i);
            if (token.startsWith("-")) {
                // The option's name is found by its short form without the leading dash; a short
                // form missing from the map gives null.
                String name = options.get(token.substring(1));
                // An option takes the next token as its value unless no token follows or the next
                // one starts with "-". In that case it is a flag set to Boolean.TRUE. For example
                // "-ss -if ..." makes -ss a flag, and a value that itself began with "-" would be
                // read as the next option.
                boolean hasValue = i + 1 < tokens.size() && !tokens.get(i + 1).startsWith("-");
                // The ++i consumes the value token so that the loop does not also treat it as an
                // argument.
                command.setValue(name, hasValue ? tokens.get(++i) : Boolean.TRUE);
            } else {
                command.setValue(arguments.get(argument++), token);
            }
        }
        return command;
    }

    @Test
    void buildItemSources() {
        String line = new BuildItemSourcesCommand("_r3k2UJbVEe2", "0.1").writeToString();
        assertEquals("buildItemSources _r3k2UJbVEe2 -iv 0.1", line);
        BuildItemSourcesCommand parsed = parse(line, BuildItemSourcesCommandDefine.COMMAND_NAME, new BuildItemSourcesCommand(),
                List.of(BuildItemSourcesCommandDefine.ARG_ITEM_ID), Map.of(BuildItemSourcesCommandDefine.OPTION_ITEM_VERSION_SHORT,
                        BuildItemSourcesCommandDefine.OPTION_ITEM_VERSION));
        assertEquals("_r3k2UJbVEe2", parsed.getItemId());
        assertEquals("0.1", parsed.getItemVersion());
        // constructor values win over parsed ones
        BuildItemSourcesCommand own = new BuildItemSourcesCommand("id2", null);
        own.setValue(BuildItemSourcesCommandDefine.ARG_ITEM_ID, "id1");
        own.setValue(BuildItemSourcesCommandDefine.OPTION_ITEM_VERSION, "1.0");
        assertEquals("id2", own.getItemId());
        // The constructor passed a null version, so the parsed "1.0" is kept; only non-null
        // constructor values take priority.
        assertEquals("1.0", own.getItemVersion());
        // The written line shows the merged values: the id from the constructor and the version
        // from setValue.
        assertEquals("buildItemSources id2 -iv 1.0", own.writeToString());
        // the generation plug-in's form also says whether only the main job is built
        line = new BuildItemSourcesCommand("_r3k2UJbVEe2", "0.1", "true").writeToString();
        assertEquals("buildItemSources _r3k2UJbVEe2 -iv 0.1 -mjo true", line);
        parsed = parse(line, BuildItemSourcesCommandDefine.COMMAND_NAME, new BuildItemSourcesCommand(),
                List.of(BuildItemSourcesCommandDefine.ARG_ITEM_ID),
                Map.of(BuildItemSourcesCommandDefine.OPTION_ITEM_VERSION_SHORT, BuildItemSourcesCommandDefine.OPTION_ITEM_VERSION,
                        BuildItemSourcesCommandDefine.OPTION_MAIN_JOB_ONLY_SHORT, BuildItemSourcesCommandDefine.OPTION_MAIN_JOB_ONLY));
        // The value reaches the command as the string "true", not Boolean.TRUE, because a token
        // followed -mjo.
        assertEquals("true", parsed.getMainJobOnly());
        assertEquals("0.1", parsed.getItemVersion());
    }

    @Test
    void changeMavenVersion() {
        Map<String, String> options = Map.of("ss", "SNAPSHOT", "sj", "SUBJOBS", "if", "ITEM_FILTER");
        String line = new ChangeMavenVersionCommand("7.3.1", true, false, "label=\"my job\"").writeToString();
        // A true snapshot is written as the bare flag -ss and a false subjobs is left out. The
        // filter is quoted with its inner quotes escaped by backslashes.
        assertEquals("changeMavenVersion 7.3.1 -ss -if \"label=\\\"my job\\\"\"", line);
        ChangeMavenVersionCommand parsed = parse(line, "changeMavenVersion", new ChangeMavenVersionCommand(), List.of("MAVEN_VERSION"),
                options);
        assertEquals("7.3.1", parsed.getNewMavenVersion());
        assertTrue(parsed.isSnapshot());
        assertFalse(parsed.isSubjobs());
        assertEquals("label=\"my job\"", parsed.getItemFilter());

        // With the flags reversed and no filter, the line has no -ss and no -if, so the parsed
        // filter stays null.
        ChangeMavenVersionCommand flags = parse(new ChangeMavenVersionCommand("8.0", false, true, null).writeToString(),
                "changeMavenVersion", new ChangeMavenVersionCommand(), List.of("MAVEN_VERSION"), options);
        assertFalse(flags.isSnapshot());
        assertTrue(flags.isSubjobs());
        assertNull(flags.getItemFilter());
    }

    @Test
    void regenerateAllPoms() {
        assertEquals("regenerateAllPoms", new RegenerateAllPomsCommand().writeToString());
        String line = new RegenerateAllPomsCommand("type=process").writeToString();
        assertEquals("regenerateAllPoms -if type=process", line);
        // The argument list is empty because the command has no positional arguments, and any
        // positional token here would throw.
        RegenerateAllPomsCommand parsed = parse(line, "regenerateAllPoms", new RegenerateAllPomsCommand(), List.of(),
                Map.of("if", "ITEM_FILTER"));
        assertEquals("type=process", parsed.getItemFilter());
    }
}
