/*
 * Checks that a context refresh writes application.properties in the working directory as a copy
 * of the classpath demo.properties when that file is absent. It also checks that an existing file
 * is left untouched.
 */
package ru.seldavia.qrcodereader;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.io.ClassPathResource;

@SpringBootTest
class QRCodeReaderApplicationTest {

    @Autowired
    private ConfigurableApplicationContext context;

    @Test
    void startWritesApplicationPropertiesOnlyWhereMissing() throws Exception {
        Path props = Path.of("application.properties");
        Files.deleteIfExists(props);
        // Publishing the event again reruns the startup handling without restarting the context.
        context.publishEvent(new ContextRefreshedEvent(context));
        assertThat(Files.readString(props))
                .isEqualTo(new ClassPathResource("demo.properties").getContentAsString(StandardCharsets.UTF_8));

        Files.writeString(props, "device.port-name=own\n");
        context.publishEvent(new ContextRefreshedEvent(context));
        assertThat(Files.readString(props)).isEqualTo("device.port-name=own\n");
        // Deleted so the working directory is left as it was before the test.
        Files.delete(props);
    }
}
