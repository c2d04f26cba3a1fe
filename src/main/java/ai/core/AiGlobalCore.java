package ai.core;

public interface AiGlobalCore {

	// Debug Level of the core module
	public final static int _DEBUG_LEVEL = 0;
}
