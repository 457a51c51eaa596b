// Replacement for purejavahidapi, which no reachable registry serves: only what this service calls.
package purejavahidapi;

public interface InputReportListener {

    void onInputReport(HidDevice source, byte reportID, byte[] reportData, int reportLength);
}
