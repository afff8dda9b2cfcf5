package com.elrador.util;

import com.elrador.remote.ServerAPI;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.program.Program;

public class URLHelper {
  /**
   * The web site's login page, on the server's host, that leads on to path.
   */
  public static String getPageWithLogin(String path) {
    return ServerAPI.getBaseUrl() + "/login?next=" + URLEncoder.encode(path, StandardCharsets.UTF_8);
  }

  public static void launchPageWithLogin(String path) {
    Program.launch(getPageWithLogin(path));
  }
}
