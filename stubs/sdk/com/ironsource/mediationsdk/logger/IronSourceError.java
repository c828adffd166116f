// Stand-in for the IronSource mediation SDK (not served).
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
