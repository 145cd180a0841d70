/*
 * Answers requests to /user, for any HTTP method, with the fixed text body 111.
 */
package io.pana.boot02.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class HelloController {

    @RequestMapping("/user")
    public String user() {
        return "111";
    }
}
