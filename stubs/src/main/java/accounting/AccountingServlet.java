// Stands in for the vendor's accounting servlet, where the Kernel's AgencyReporter POSTs each day's
// XML report ([Accounting] accounting.url with autosubmit.reports=true): a plain HTTP endpoint that
// keeps every POSTed report as a file in a folder and answers 200.
package accounting;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Usage: java accounting.AccountingServlet port [folder], by default the working directory.
 */
public class AccountingServlet {

    /**
     * Starts the endpoint on 127.0.0.1:port, at any path; each POST body is kept in folder as
     * report-<number>.xml. Stop the returned server to stop it.
     */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("POST")) {
                File report = File.createTempFile("report-", ".xml", folder);
                Files.copy(exchange.getRequestBody(), report.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("Report kept in " + report);
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.out.println("Usage: java accounting.AccountingServlet port [folder]");
            System.exit(1);
        }
        File folder = new File(args.length > 1 ? args[1] : ".");
        start(Integer.parseInt(args[0]), folder);
        System.out.println("Accounting servlet stand-in ready on 127.0.0.1:" + args[0] + ", keeping reports in "
                + folder.getAbsolutePath());
    }
}
