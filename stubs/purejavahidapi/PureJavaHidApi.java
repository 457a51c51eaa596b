// Replacement for purejavahidapi, which no reachable registry serves: only what this service calls.
// Lists and opens Linux hidraw devices under the folder named by the system property hidraw.root (default /).
package purejavahidapi;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class PureJavaHidApi {

    /**
     * Unlike the real library, which asks the operating system, this stub reads files under
     * hidraw.root.
     */
    private static Path root() {
        return Path.of(System.getProperty("hidraw.root", "/"));
    }

    public static List<HidDeviceInfo> enumerateDevices() {
        List<HidDeviceInfo> devices = new ArrayList<>();
        try (Stream<Path> entries = Files.list(root().resolve("sys/class/hidraw"))) {
            for (Path entry : entries.sorted().toList()) {
                String product = "";
                String serial = "";
                for (String line : Files.readAllLines(entry.resolve("device/uevent"))) {
                    if (line.startsWith("HID_NAME=")) {
                        product = line.substring("HID_NAME=".length());
                    } else if (line.startsWith("HID_UNIQ=")) {
                        serial = line.substring("HID_UNIQ=".length());
                    }
                }
                devices.add(new HidDeviceInfo("/dev/" + entry.getFileName(), product, serial));
            }
        } catch (IOException e) {
            // no hidraw devices
        }
        return devices;
    }

    public static HidDevice openDevice(HidDeviceInfo deviceInfo) throws IOException {
        return new HidDevice(new FileInputStream(root().resolve(deviceInfo.getPath().substring(1)).toFile()));
    }
}
