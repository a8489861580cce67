/*
 * Stand-in for the portal server (see README, "stubs"): starts the stand-in portal, an
 * embedded Tomcat on 127.0.0.1, with one web application.
 */
package portalstub;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Usage: <code>Launcher WEBAPP_FOLDER PORT [CONTEXT_PATH]</code>. Port 0 takes a free port;
 * the URL of the web application is printed once it serves.
 */
public class Launcher {

    /** Starts Tomcat serving the web application folder under the context path. */
    public static Tomcat start(String webapp, int port, String contextPath) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("portal").toString());
        tomcat.setPort(port);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addWebapp(contextPath, new File(webapp).getAbsolutePath());
        context.setParentClassLoader(Launcher.class.getClassLoader());
        // Jars named only in other jars' manifests need not exist; they hold no tag libraries.
        ((StandardJarScanner) context.getJarScanner()).setScanManifest(false);
        tomcat.start();
        return tomcat;
    }

    /** The URL of the web application that start served. */
    public static String url(Tomcat tomcat, String contextPath) {
        return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + contextPath;
    }

    /** Stops Tomcat; the portlet's destroy runs. */
    public static void stop(Tomcat tomcat) throws LifecycleException {
        tomcat.stop();
        tomcat.destroy();
    }

    public static void main(String[] args) throws Exception {
        String contextPath = args.length > 2 ? args[2] : "";
        final Tomcat tomcat = start(args[0], Integer.parseInt(args[1]), contextPath);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    Launcher.stop(tomcat);
                } catch (LifecycleException ex) {
                    ex.printStackTrace();
                }
            }
        });
        System.out.println("Portal serving " + url(tomcat, contextPath) + "/");
        tomcat.getServer().await();
    }
}
