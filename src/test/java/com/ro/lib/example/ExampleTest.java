/*
 * Runs the example's main with standard output captured in a buffer and the schema property set to
 * "update", restores both, then checks the printed text for expected restaurant, suggestion and
 * cuisine lines.
 */
package com.ro.lib.example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ExampleTest {

    @Test
    public void printsRowsReadBackFromMariaDb() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer, so the text read after main returns is
        // complete.
        System.setOut(new PrintStream(printed, true));
        String mode = System.getProperty("ro.db.hbm2ddl");
        // The tables are already there: another context of the same run may be using them.
        System.setProperty("ro.db.hbm2ddl", "update");
        try {
            Example.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setProperty("ro.db.hbm2ddl", mode);
        }
        String text = printed.toString();
        assertTrue(text, text.contains("Restaurant: Pasta Nile at Pasta Nile-zamalek"));
        assertTrue(text, text.contains("Suggestion for 'pas': Pasta Nile"));
        assertTrue(text, text.contains("Cuisine: Egyptian"));
    }
}
