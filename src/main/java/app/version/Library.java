package app.version;

import javax.annotation.Nonnull;

/**
 * A library's name and version.
 */
public abstract class Library {

  @Nonnull
  public abstract String getLibraryName();

  @Nonnull
  public abstract String getVersion();
}
