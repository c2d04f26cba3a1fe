/*
 * Learner that trains its parameters from a list of files and returns an int.
 */
package ai.learning;

import java.io.File;
import java.util.ArrayList;

public interface MatrixLearner extends ILearner {
    int trainingParameters(ArrayList<File> filesList);
}
