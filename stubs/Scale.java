// Stand-in for the network scale, a device that can't be had here: answers GET /weight on
// 127.0.0.1:9888 with the weight on its pan, given on the command line.
// Run: java stubs/Scale.java 12.5
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class Scale {
    public static void main(String[] args) throws Exception {
        byte[] weight = String.valueOf(Double.parseDouble(args[0])).getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9888), 0);
        server.createContext("/weight", exchange -> {
            exchange.sendResponseHeaders(200, weight.length);
            exchange.getResponseBody().write(weight);
            exchange.close();
        });
        server.start();
        System.out.println("Scale on 127.0.0.1:9888 weighs " + args[0]);
    }
}
