/*
 * Checks that validateByJDT sorts an expression's calls against allowed routine signatures,
 * variable names and routine classes, filling the detected, disallowed and error lists, and that
 * validateSyntax reports parse errors and refuses blank text.
 */
package org.talend.expressionbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExpressionValidateUtilsTest {

    /**
     * Entries read Class.method(params) : Type; the parameter count matters, as sequence with two
     * arguments is expected to be refused.
     */
    private static final List<String> ROUTINES = List.of("StringHandling.UPCASE(string) : String",
            "TalendDate.formatDate(pattern, date) : String", "Numeric.sequence(seqName, startValue, step) : Integer");

    private static final List<String> VARIABLES = List.of("row1", "row2");

    private static final List<String> CLASSES = List.of("StringHandling", "TalendDate");

    /**
     * Output lists filled by validateByJDT; JUnit makes a new instance for each test, so they
     * start empty.
     */
    private final List<String> detected = new ArrayList<>();

    private final List<String> disallowed = new ArrayList<>();

    private final List<String> errors = new ArrayList<>();

    private boolean validate(String expression) {
        return ExpressionValidateUtils.validateByJDT(expression, ROUTINES, VARIABLES, CLASSES, detected, disallowed, errors);
    }

    @Test
    void allowedRoutinesAndVariablesPass() {
        // sequence is accepted unqualified and length on a variable's field is accepted, so all
        // three calls are detected.
        assertTrue(validate("StringHandling.UPCASE(row1.name) + sequence(\"s\", 1, 1) + row2.city.length()"));
        assertEquals(List.of("UPCASE", "sequence", "length"), detected);
        assertEquals(List.of(), disallowed);
        assertEquals(List.of(), errors);
    }

    @Test
    void callsOutsideTheRoutinesAndVariablesAreReported() {
        // The result stays true despite disallowed calls; the findings are in the lists. System
        // and this are no allowed objects, row3 is no variable and exit is no routine.
        assertTrue(validate("System.getenv(\"HOME\") + exit(1) + sequence(\"s\", 1) + row3.id + this.secret"));
        assertEquals(List.of("getenv on unknown object System", "exit", "sequence", "id on unknown object row3",
                "secret on unknown object this"), disallowed);
        assertEquals(List.of("Disallowed function calls: " + String.join(", ", disallowed)), errors);
    }

    @Test
    void qualifiedCallsOutsideTheRoutinesOrOnAnotherCallsResultAreReported() {
        // DOWNCASE is not among StringHandling's routines; length on trim()'s result is expected
        // against row1, and trim itself is not listed.
        assertTrue(validate("StringHandling.DOWNCASE(row1.name) + row1.name.trim().length()"));
        assertEquals(List.of("DOWNCASE on unknown object StringHandling", "length on unknown object row1"), disallowed);
        assertEquals(List.of("Disallowed function calls: " + String.join(", ", disallowed)), errors);
    }

    @Test
    void syntaxErrorsAreCollectedAndBlankExpressionsRefused() {
        List<String> syntax = new ArrayList<>();
        // Incomplete text still returns true, with its parse errors in the list; blank text
        // returns false.
        assertTrue(ExpressionValidateUtils.validateSyntax("row1.name +", syntax));
        assertFalse(syntax.isEmpty());
        List<String> none = new ArrayList<>();
        assertTrue(ExpressionValidateUtils.validateSyntax("java.util.Optional.of(row1).map(r -> r.name).orElse(\"\")", none));
        assertEquals(List.of(), none);
        assertFalse(ExpressionValidateUtils.validateSyntax("  ", none));
        assertFalse(validate(""));
    }
}
