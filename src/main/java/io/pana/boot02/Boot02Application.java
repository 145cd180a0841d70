/*
 * Boots the Spring application; component scanning from this package registers the config and
 * controller classes in its subpackages.
 */
package io.pana.boot02;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class Boot02Application {

    public static void main(String[] args) {
        SpringApplication.run(Boot02Application.class, args);
    }

}
