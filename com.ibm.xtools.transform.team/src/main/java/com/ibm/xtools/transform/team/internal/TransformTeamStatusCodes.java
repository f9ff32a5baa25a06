package com.ibm.xtools.transform.team.internal;

public interface TransformTeamStatusCodes {

	// general constants
	public static final int OK = 0;

	// Transform engine and transform descriptor status constants
	public static final int TRANSFORM_EXECUTE_ERROR = 12;
}
