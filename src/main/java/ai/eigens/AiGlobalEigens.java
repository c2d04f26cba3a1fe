package ai.eigens;

public interface AiGlobalEigens {

	// Debug Level of the eigens (graph) module
	public final static int _DEBUG_LEVEL = 0;
}
