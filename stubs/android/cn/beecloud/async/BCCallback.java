/*
 * Stand-in for the BeeCloud payment client (cn.beecloud), which no registry here serves: a plain
 * stand-in with only the members this app calls. It reaches no payment service, and every payment
 * it is asked for ends unpaid.
 */
package cn.beecloud.async;

/** Told how a payment ended. */
public interface BCCallback {

    void done(BCResult result);
}
