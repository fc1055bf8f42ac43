/* Stand-in for Play services common, which no registry serves: names an API a client is built
   with. */
package com.google.android.gms.common.api;

public final class Api {
}
