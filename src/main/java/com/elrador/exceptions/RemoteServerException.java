package com.elrador.exceptions;

/**
 * The storage server could not be reached or answered with an error.
 */
public class RemoteServerException extends Exception {
  public RemoteServerException(String message) {
    super(message);
  }

  public RemoteServerException(String message, Throwable cause) {
    super(message, cause);
  }
}
