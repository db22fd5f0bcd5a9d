/* Stand-in for the AppLovin MAX SDK's com.applovin.sdk.AppLovinSdkConfiguration: what
 * initialisation reports (nothing that the project reads). */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
