package com.zallarix.uploadlog;

/**
 * A mapping from the source resources in your module to generated constants.
 *
 * <p>It is strongly encouraged that you refer to resources within your application using the
 * constants in this class. Doing so ensures that resources are mapped to APIs in a reasonable way,
 * helps avoid version conflicts when you use third party libraries, and makes it possible to easily
 * find all references to a resource in your project. If instead you used hard-coded IDs, then
 * attempting to find where the resource was used would turn up unrelated results.
 *
 * <p>For further information read the <a
 * href="https://developer.android.com/guide/topics/resources/providing-resources.html">resource
 * documentation</a>.
 */
public final class R {

  private R() {}

  /** Resource type definitions. */
  public static final class string {

    public static final int app_name = 0x7f0c001c;

    private string() {}
  }
}
