/*
 * Holds a server configuration bound to one logging domain, with every flag turned off.
 */
package com.bytedance.bdinstall;

public class BlogConfig extends ServerConfig {
    /**
     * The chained assignment also sets instance, so both static fields start out holding this same
     * object.
     */
    public static final BlogConfig blogInstance = instance = new BlogConfig(ServerUrls.fromDomain("https://logs.example"), false, false);
    public static BlogConfig instance;

    public BlogConfig(ServerUrls resolution, boolean useCequence, boolean scramble) {
        super(resolution, useCequence, scramble, false);
    }
}
