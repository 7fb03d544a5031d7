package com.fenredor.questionnaire.client;

/**
 * Implemented by the game: told when a questionnaire was refreshed, opened and finished.
 */
public interface QuestionnaireHandler {
	void doQuestionnaireOpened();

	void doQuestionnaireFinished();

	void doQuestionnaireFreshed();
}
