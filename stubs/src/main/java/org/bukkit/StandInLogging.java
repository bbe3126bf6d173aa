// Stand-in for the Paper API (not the real Paper): java.util.logging loggers that print "[LEVEL] name - message",
// the same shape as the slf4j-simple lines that Adventure's component logger prints.
package org.bukkit;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class StandInLogging {
    private StandInLogging() {
    }

    public static Logger logger(String name, PrintStream out) {
        Logger logger = Logger.getLogger("standin." + name);
        logger.setUseParentHandlers(false);
        // A reused logger would otherwise print each line once per earlier call.
        for (Handler handler : logger.getHandlers()) logger.removeHandler(handler);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // SEVERE (1000) shows as ERROR, WARNING (900) as WARN, and all lower levels as
                // INFO.
                String level = record.getLevel().intValue() >= 1000 ? "ERROR"
                        : record.getLevel().intValue() >= 900 ? "WARN" : "INFO";
                String message = record.getMessage();
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    message = message + "\n" + trace;
                }
                out.println("[" + level + "] " + name + " - " + message);
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }
}
