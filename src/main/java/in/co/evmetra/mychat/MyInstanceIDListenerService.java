/*
 * Declares an empty class with no fields, methods or behavior.
 */
package in.co.evmetra.mychat;

public class MyInstanceIDListenerService {
}
