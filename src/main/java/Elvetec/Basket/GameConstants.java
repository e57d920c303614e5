/*
 * Holds the game's shared labels, layout tables and numeric settings as constants of one
 * interface, which classes implement to use the names unqualified, as HomeMenu and OptionsForm do.
 * The screens read the string arrays by position, so inserting an entry shifts every later index
 * and changes the labels they show. Interface fields are implicitly public, static and final, so
 * the arrays declared without those words are constant references too, though their elements stay
 * writable.
 */
package Elvetec.Basket;

public interface GameConstants {
	/**
	 * Read by position: HomeMenu uses 3 and 4, OptionsForm uses 0, 1, 5 and 6 through modeLabels,
	 * 6 or 7 as the record-screen command picked by cursor, and 2 and 8 for the clear and menu
	 * commands.
	 */
	String []commandTexts = { "Ok",  "Back" ,  
	                          "Clear records", "Select","Exit","Play",
	                          "Slam Dunk", "Shootout", "Main Menu"};
	
	/**
	 * OptionsForm reads 10 and 13 as record headings and 16 and 17 as the game and player-count
	 * labels.
	 */
	static public String [] messages=  {"Paused", "Get ready!", "Next trolley!!",
		"Time out!!", "Finish!!", "Attempt  ",
		"Press any key", "Result", "Winner!!",
		"Average", "Score average: ", "Score",
		"Time", "Best round score:", "ELIMINATED",
		"Rnd ", "GAME","PLAYERS (1 to 4)","New Game","Resume",
		"Player order", "Qualify", "QUALIFIED",
		"Round ", "NOT QUALIFIED","NEW RECORD!!"};
	
	/**
	 * Entries 0 to 5 are the titles of OptionsForm screens 1 to 6 through modeLabels, and 6 and 7
	 * are the two record-table titles picked by cursor.
	 */
	static public String [] titles = {"Instructions", "High Score", "Options",
							  "Select game", "Input names"	, "New record",
							  "Shootout records",  "Slam dunk records" };
	
	/**
	 * Appended whole as the body of OptionsForm screen 1, and the newlines give its paragraph
	 * breaks.
	 */
	public static final String INSTRUCTIONSTEXT = "SHOOTOUT:\n\nMake as many baskets as possible in the lowest time.\nLast ball in each trolley" +
	" earns double points.\nPress '1' or '3' to forward to next ball and save time.\n\n" +
	"SLAM DUNK:\n\nGet the highest score in each slam dunk.\nThe total in each round " +
	"is the sum of the best two scores.\n\n" +
	"STOP BARS: '5'\n\nIN-GAME MENU: Left or right soft key\n\nMULTIPLAYER MODE:" +
	"\nIt is played in turns. Worst player in each round will be eliminated.\n\n" +
	"1 PLAYER MODE:\nYou play three rounds. To go to the next one you\u00b4ll have to earn a minimum score.";
	
	/**
	 * The selected index in this choice is stored as gameMode, so the order here fixes which game
	 * each gameMode value means.
	 */
	static public String [] gameNames = {"Shootout", "Slam Dunk"};
	/**
	 * The order must match optionSound and optionVibration, which serve as indexes into the
	 * options ChoiceGroup built from this array.
	 */
	static public String [] optionNames = {"Sound", "Vibration"};
	/**
	 * The records screen prints entries 6 to 9 as headings above the averages of ranks 0 to 3.
	 */
	static public String [] recordHeaders =  {"***", "High Score", "Pl1", "Pl2", "Pl3", "Pl4",
		"1 PLAYER RECORD",  "2 PLAYERS RECORD", "3 PLAYERS RECORD", "4 PLAYERS RECORD"};
	
	/**
	 * The row order is the screen HomeMenu opens: rows 1 to 3 go to the screen of the same number,
	 * and row 0 goes to screen 4.
	 */
	static public String [] menuItems =
	{"Play the Game", "Instructions", "High Score", "Options"};
	
	static public String basketTitle = "Allstar basket";
	
	public static final byte STATE_IDLE = 0;
	public static final byte STATE_READY = 1;
	public static final byte STATE_ACTIVE = 2;

	
	public static final byte PAUSE_PAUSED = 0;
	public static final byte PAUSE_WON = 1;
	
	public static final byte basketFrames[] = { 0, 25, 20,  0,  0, 20, 30, 20, 20,  0,  0,  0};
	/**
	 * Nine rows of nine values, and each row reads the same from both ends.
	 */
	public static final byte hitTrajectories[][] ={
		{0,0,0,0,1,0,0,0,0},
		{0,0,0,1,1,1,0,0,0},
		{0,0,8,5,5,5,8,0,0},
		{0,8,8,2,7,2,8,8,0},
		{8,8,2,7,7,7,2,8,8},
		{0,8,8,2,7,2,8,8,0},
		{0,0,8,2,7,2,8,0,0},
		{0,0,0,6,6,6,0,0,0},
		{0,0,0,0,6,0,0,0,0},
	};
	
	/**
	 * Nine rows of nine values, the same shape as hitTrajectories, so both take the same row and
	 * column indexes.
	 */
	public static final byte missTrajectories[][] ={
		{9,3,3,3,0,3,3,3,9},
		{9,9,3,0,0,0,3,9,9},
		{9,9,9,0,0,0,9,9,9},
		{9,11,11,0,0,0,11,11,9},
		{9,11,0,0,0,0,0,11,9},
		{10,11,11,0,0,0,11,11,10},
		{10,10,10,4,0,4,10,10,10},
		{10,10,4,4,4,4,4,10,10},
		{10,4,4,4,4,4,4,4,4},
	};
	
	public static final byte kindEmpty = 0;
	public static final byte kindRed = 1;
	public static final byte kindBlue = 2;
	public static final byte kindGreen = 3;
	public static final byte kindYellow = 4;
	public static final byte kindPurple = 5;
	public static final byte kindOrange = 6;
	public static final byte kindBrown = 7;
	
	public static final byte[] bounceOffsets = {6,1,4,0,2,0,0,0};
	
	public static final int charCodeLimit = 57;
	public static final int byteCodeLimit = 56;
	
	public static final byte nullIndex = 6;
	public static final byte longStep = 1;
	
	public static final int gridSize = 32;
	
	public static final int minWallIndex = 57;
	
	public static final int doOffset = 44;
	public static final int ifOffset = 12;
	public static final byte lengthCode = 6;
	
	
	public static final byte []netFrames = {0,1,2,3,4,0};
	public static final byte []dunkNetFrames = {0,5,6,7,8,0};
	
	/**
	 * Two groups of int entries whose lengths vary from four to six values, so code reading past
	 * the fourth value has to check the entry length.
	 */
	public static final int [][][] courtPoints =
		{
		{   {0,1,68,43}},
		{{1, 4,63,45},{2, 4,63,45},{3, 4,68,46,66,56},{4, 4,72,44,76,48},{5, 2,72,35,75,38},
		 {5, 2,72,32,75,35},{5, 2,72,30,75,33},{6, 2,72,32,71,29},{7, 2,69,34,65535},{8, 2,69,36},
		 {8, 2,69,39},{9, 4,68,45},{0, 2,68,43}}
};
	
	public static final byte []shooterLastSteps = {0,12};
	
	public static final byte []shooterFrameSizes = {16,22,24,20,24,20,16,19,16,21,16,37,16,37,16,31,16,31,16,20};
	
	public static final byte []shooterPalettes = {17,26,27,28};
	
	/**
	 * Fourteen groups: groups 0 to 4 hold three-int entries, and groups 5 to 13 hold nine four-int
	 * entries whose last value is 0 or 1.
	 */
	public static final int [][][] shotPaths = {
		{{0,0,0}},
		{{1,0,1},{2,1,4},{3,6,-1},{4,18,1},{5,6,-1},{6,13,0},{2,15,2},{3,6,-1},{4,18,1},
		 {5,6,-1},{6,13,0},{2,15,2}},
		{{13,0,5},{14,0,18},{15,1,-5}},
		{{13,0,5},{14,0,18},{15,1,-5},{15,0,0},{19,-5,2},{20,-10,3},{21,2,-3},{15,0,-2}},
		{{16,3,12},{17,2,15},{18,0,10}},
		{{7,15,0,0},{8,11,4,0},{9,4,-8,0},{0,2,-11,1},{1,4,-7,1},{2,4,2,1},{26,4,3,1},
		 {11,16,2,0},{12,1,0,0}},
		{{7,15,0,0},{8,11,4,0},{9,4,-8,0},{3,0,-12,1},{4,2,-1,1},{4,6,-2,1},{5,12,-4,1},
		 {11,17,7,0},{12,1,0,0}},
		{{7,15,0,0},{8,11,4,0},{9,4,-8,0},{3,-1,-7,1},{6,6,-7,1},{7,6,-1,1},{8,2,-3,1},
		 {11,17,6,0},{12,1,0,0}},
		{{7,15,0,0},{8,11,3,0},{9,3,-8,0},{9,5,-8,1},{10,8,-4,1},{11,1,-3,1},{2,7,-1,1},
		 {11,11,5,0},{12,1,1,0}},
		{{7,15,0,0},{8,11,3,0},{9,3,-8,0},{3,0,-15,1},{12,4,0,1},{12,8,-2,1},{13,18,0,1},
		 {14,10,6,1},{12,5,3,0}},
		{{7,15,0,0},{8,11,3,0},{9,3,-8,0},{18,7,-7,1},{15,-1,-4,1},{16,10,-3,1},
		 {17,10,2,1},{11,5,2,0},{12,2,1,0}},
		{{10,6,-2,0},{18,15,-3,1},{19,2,-11,1},{20,15,-7,1},{20,9,1,1},{20,10,-2,1},
		 {17,9,6,1},{11,4,2,0},{12,1,1,0}},
		{{10,6,-2,0},{18,15,-3,1},{19,2,-11,1},{21,13,-5,1},{21,9,-2,1},{22,6,2,1},
		 {23,11,-2,1},{23,2,4,1},{12,8,3,0}},
		{{10,6,-2,0},{18,15,-3,1},{24,0,-9,1},{25,13,-6,1},{25,8,-2,1},{2,10,-1,1},
		 {26,4,5,1},{11,15,2,0},{12,2,1,0}}};
		 
	public static final byte cornerIndex = 3;
	public static final byte edgeIndex = 5;
	public static final byte []dunkLastSteps = {0,11,2,7,2,8,8,8,8,8,8,8,8,8};
	
	public static final byte []runFrameSizes = {8,30,16,29,24,27,24,25,24,26,24,25,24,28,
		16,25,16,23,16,27,24,29,16,36,24,35,16,38,16,27,16,33,
		32,23,32,15,40,8,16,29,24,28,16,31};
	
	public static final byte []dunkFrameSizes = {16,38,16,39,24,37,16,32,24,28,16,35,24,27,
		16,25,16,29,16,35,16,31,24,31,24,24,16,38,16,37,16,29,
		16,34,16,34,16,33,24,39,8,41,24,35,16,29,16,35,32,34,16,34,24,35};
	
	public static final byte ballRadius = 20;
	
	public static final byte [][]dunkSetups = {
		{25, 6, 6, 4, 14, 0, 20, 30}, {20, 7, 10, 4, 6, 0, 10, 15},
		{25, 7, 8, 12, 14, 0, 15, 25}, {23, 7, 12, 4, 12, 0,  5, 18},
		{13, 7, 4, 4, 4, 0, 12, 22},{23, 6, 14, 10, 6, 0,  5, 10},
		{13, 6, 8, 4, 12, 0, 10, 25},
		{13, 8, 6, 8, 6, 0, 10, 22}, {12, 6, 14, 6, 6, 0, 15, 26}};
	
	
	
	public static final byte [] dunkPalettes = {31,32,33,34};
	public static final byte [] getReadyPalettes = {22,23,24,25};
	/**
	 * Opaque ARGB colours for player slots 0 to 3; the name-entry screen fills a bar with colour i
	 * under player i's name, so the four entries cover the four-player limit.
	 */
	public static final int barColors [] = {0xffff0e0e, 
		0xff5384ff,0xff00e32d, 0xffce00ff };

	public static final byte [][]courtTiles =
	{{2, 1,2,1,2,1,2},
	 {3,4,5,6,7,8,9}};
	
	public static final byte maxBonus = 9;
	
	public static final int playerLimit = 2;
	public static final int roundTime = 44;
	public static final int shotTime = 44;
	public static final int ballTime = 43;
	
	public static final int rimWidth = 12;
	public static final int rimHeight = 8;
	public static final int netLength = 11;
	
	public static final int boardLeft = 8;
	public static final int boardTop = 34;
	public static final byte boardWidth = 12;
	
	public static final byte meterFrameSizes[] = {56,6,16,8};
	
	public static final int slotStart = 0;
	public static final int slotStep = 2;
	
	public static final int scoreLimit = 48;
	
	public static final byte markerFrameSizes[] = {32,5,56,3,16,7};
	
	/**
	 * Three rows of 13 values that never rise from left to right.
	 */
	public static final byte markerScores[][] ={
		{13, 12 , 11 , 10,9,8,7,6,5,4,   3,2,    1},
		{17, 15 , 13 , 12,11,10,8,7,5,4, 2,1    ,0},
		{20,17,15,12,11,9,7,6,4,3, 1,0    ,0}};
	
	/**
	 * Two rows of three rising values.
	 */
	public static final int qualifyScores[][] = {{15,20,25},{70,80,90}};
	
	public static final int textTop = 52;
	
	public static final int cellSize = 10;
	
	public static final int selectionStep = 1;
	
	public static final int menuStepA = 2;
	public static final int menuStepB = 2;
	public static final byte menuMax = 15;
	
	public static final int timeoutFrames = 60;
	public static final int pauseFrames = 20;
	
	/**
	 * 0 and 1 double as ChoiceGroup indexes on the options screen, and the rest are distinct codes
	 * from 2 to 7.
	 */
	public static final byte optionSound = 0; 
	public static final byte optionVibration = 1;
	public static final byte optionBack = 2;
	public static final byte optionMode = 3; 
	public static final byte optionOrder = 4;
	public static final byte optionLevel = 5;
	public static final byte optionRound = 6;
	public static final byte optionExit = 7;
	
}
