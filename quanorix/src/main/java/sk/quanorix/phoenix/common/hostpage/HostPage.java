package sk.quanorix.phoenix.common.hostpage;

import java.io.PrintWriter;

/** The HTML page that loads the console in the browser. */
public interface HostPage {

    void generate(PrintWriter writer);
}
