/*
 * Parses 400 date texts once on the test thread to get the expected dates. Four pool threads then
 * parse the same list at the same time, and each of them must return the same dates in the same
 * order.
 */
package de.syvalio.graph.main.core.data.dt.primitives;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class UtilsTest {

    /** Start dates of result files that open at the same time, e.g. a project and a result file. */
    @Test
    void startDatesParsedOnSeveralThreadsAreRight() throws Exception {
        List<String> texts = new ArrayList<>();
        List<Date> expected = new ArrayList<>();
        for (int i = 0; i < 400; i++) {
            // The text has the form day.month.year_hour.minute. The moduli keep day, month, hour
            // and minute inside their valid ranges, so every text is a valid date.
            texts.add(String.format("%02d.%02d.%d_%d.%02d", 1 + i % 28, 1 + i % 12, 1990 + i % 40, i % 24, i % 60));
            expected.add(Utils.getDate(texts.get(i)));
        }
        ExecutorService threads = Executors.newFixedThreadPool(4);
        try {
            List<Future<List<Date>>> parsed = new ArrayList<>();
            for (int t = 0; t < 4; t++) {
                parsed.add(threads.submit(() -> texts.stream().map(Utils::getDate).toList()));
            }
            for (Future<List<Date>> dates : parsed) {
                assertEquals(expected, dates.get());
            }
        } finally {
            // Done in finally so that a failed assertion still stops the pool. shutdown lets
            // running tasks end and accepts no new ones.
            threads.shutdown();
        }
    }
}
