/*
 * On every context refresh, copies the bundled demo.properties classpath resource into
 * application.properties in the working directory, but only when that file does not exist yet.
 */
package ru.seldavia.qrcodereader.config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class ConfigPropertiesCreator {

    private static final Logger log = LoggerFactory.getLogger(ConfigPropertiesCreator.class);

    @EventListener(ContextRefreshedEvent.class)
    public void createPropertiesFile() {
        try {
            File props = new File("application.properties");
            // An existing file is never overwritten, so local edits survive restarts.
            if (props.exists()) {
                log.info("property file is exist");
                return;
            }
            URL resource = this.getClass().getClassLoader().getResource("demo.properties");
            InputStream inputStream = resource.openStream();
            Files.copy(inputStream, props.toPath());
            inputStream.close();
            log.info("application.properties file was created");
        } catch (Exception e) {
            log.error("can't create property file", e);
        }
    }

}
