package ai.learning.dao;

public class UrlLearningSource extends LearningSource{
	
}
