/*
 * Maps /pic, for any HTTP method, to ImageUtil's timing test, which runs to completion before the
 * empty response is returned.
 */
package io.pana.boot02.controller;

import io.pana.boot02.util.ImageUtil;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PicController {

    @RequestMapping("/pic")
    public void picTest() {
        ImageUtil.test();
    }
}
