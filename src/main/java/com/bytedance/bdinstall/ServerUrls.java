/*
 * The addresses the install flow uses on one server domain.
 */
package com.bytedance.bdinstall;

public class ServerUrls {
    final String domain;
    final String registerUrl;

    private ServerUrls(String domain) {
        this.domain = domain;
        this.registerUrl = domain + "/service/device_register/";
    }

    public static ServerUrls fromDomain(String domain) {
        return new ServerUrls(domain);
    }
}
