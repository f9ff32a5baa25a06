/*
 * Stand-in for the transformation framework's core, which can't be had: written from the calls
 * that the transform team plug-in makes.
 */
package com.ibm.xtools.transform.core.utilities;

/**
 * Describes a utility to the framework; the callers only hand it on.
 */
public interface ITransformUtilityDescriptor {
}
