/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.protocol;

/** A command sent to the device; its fields carry CommandField or InstructionField. */
public interface DeviceCommand {
}
