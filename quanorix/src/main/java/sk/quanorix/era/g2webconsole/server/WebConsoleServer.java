/*
 * Builds a Jetty server on the given port with one WebConsoleServlet mapped to every path, starts
 * it and returns it running. main takes the port from the first argument or uses 8080, logs the
 * server URI and then blocks in join until the server stops.
 */
package sk.quanorix.era.g2webconsole.server;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import sk.quanorix.era.g2webconsole.server.modules.config.ConfigModuleImpl;
import sk.quanorix.era.g2webconsole.server.modules.config.IsConfigModule;
import sk.quanorix.era.g2webconsole.server.modules.logger.LoggerImpl;
import sk.quanorix.phoenix.common.logger.Logger;

/** Starts the web console in Jetty on localhost; the first argument is the port (8080). */
public class WebConsoleServer {

  public static Server start(int port, IsConfigModule config, Logger logger) throws Exception {
    // Binding to "localhost" accepts connections only on the loopback address, not on other
    // interfaces.
    Server server = new Server(new InetSocketAddress("localhost", port));
    ServletContextHandler context = new ServletContextHandler();
    context.addServlet(new ServletHolder(new WebConsoleServlet(config, logger)), "/*");
    server.setHandler(context);
    server.start();
    return server;
  }

  public static void main(String[] args) throws Exception {
    Logger logger = new LoggerImpl("webconsole");
    // A first argument that is not a number makes Integer.parseInt throw, so the server never
    // starts.
    Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
        new ConfigModuleImpl(logger), logger);
    logger.info("Web console listening on " + server.getURI());
    server.join();
  }
}
