/*
 * Registers a WebMvcConfigurer bean that overrides none of its default methods, so it leaves
 * Spring MVC's configuration unchanged.
 */
package io.pana.boot02.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Component
@Configuration
public class WebConfig {

    @Bean
    public WebMvcConfigurer webMvcConfigurer() {
        return new WebMvcConfigurer() {
        };
    }
}
