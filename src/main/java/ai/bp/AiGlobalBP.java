package ai.bp;

import java.util.concurrent.TimeUnit;

public interface AiGlobalBP {

	// Debug levels of the modules (0 = quiet, up to 5); AiGlobalLrn reads [17]
	public final static int[] _DEBUG_LEVELS = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	// The unit a pool producer waits in, when its pool is empty
	public final static TimeUnit POOL_WAIT_UNIT = TimeUnit.MILLISECONDS;
}
