package com.veldavia.paulmorphy;
import java.util.List;

public class ChessGenerator extends Generator {

	private Board fBoard;   
	private int [][] currentPosition;
	private int [][] whiteCapturedFields;
	private int [][] blackCapturedFields;

	
	private List<Field> whitePieces;            
	private List<Field> blackPieces;            
	private List<Field> onlyWhitePieces;
	private List<Field> onlyBlackPieces;

	private Field whiteKingPosition;
	private Field blackKingPosition;
	
	/**
	 * Each piece is a distinct bit, so one int can hold a set of pieces. CHECK_FIELDS combines
	 * them, e.g. 3 = QUEEN|ROOK, 5 = QUEEN|BISHOP, 35 = KING|ROOK|QUEEN, 53 =
	 * KING|PAWN|BISHOP|QUEEN.
	 */
	private final int QUEEN = (1 << 0);	//1	
	private final int ROOK = (1 << 1);	//2
	private final int BISHOP = (1 << 2);	//4
	private final int KNIGHT = (1 << 3);	//8
	private final int PAWN = (1 << 4);	//16
	private final int KING = (1 << 5);	//32
	             			
	private final int PQ = 0; 
	private final int KQ = 4;
	private final int BQ = 8;
	private final int RQ = 12;
	private final int PR = 16;
	private final int PBK = 22;
	private final int KBR = 32;
	private final int KBKB = 42;
	private final int PKBRQPKBRQ = 52;
	private final int RBK = 62;
	private final int KBP = 70;
	private final int RP = 80;
	private final int QR = 86;
	private final int QBK = 90;
	private final int QP = 96;
	private final int KGQ = 106;
	private final int KGR = 110;
	private final int KGBK = 114;
	private final int KGP = 120;
	/**
	 * Size of captures; the constants above ascend from 0 and all stay below it.
	 */
	private final int CAPTURES_SIZE = 130;

	//для поиска шахов
	private final int[][] CHECK_FIELDS = new int [][]{
		{5 ,0 ,0 ,0 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,0 ,0 ,0 ,5 },
		{0 ,5 ,0 ,0 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,0 ,0 ,5 , 0},
		{0 ,0 ,5 ,0 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,0 ,5, 0 , 0},
		{0 ,0 ,0 ,5 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,5, 0 , 0 ,0},
		{0 ,0 ,0 ,0 ,5 ,0 ,0 ,3, 0 ,0 ,5 , 0,0 , 0 ,0},
		{0 ,0 ,0 ,0 ,0 ,5 ,8 ,3, 8 ,5 , 0, 0,0 , 0 ,0},
		{0 ,0 ,0 ,0 ,0 ,8 ,53 ,35, 53 , 8, 0, 0,0 , 0 ,0},
		{3 ,3 ,3 ,3 ,3 ,3 ,35 ,0, 35 ,3 ,3 ,3 ,3 ,3 ,3},
		{0 ,0 ,0 ,0 ,0 ,8 ,53 ,35, 53 , 8, 0, 0,0 , 0 ,0},
		{0 ,0 ,0 ,0 ,0 ,5 ,8 ,3, 8 ,5 , 0, 0,0 , 0 ,0},
		{0 ,0 ,0 ,0 ,5 ,0 ,0 ,3, 0 ,0 ,5 , 0,0 , 0 ,0},
		{0 ,0 ,0 ,5 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,5, 0 , 0 ,0},
		{0 ,0 ,5 ,0 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,0 ,5, 0 , 0},
		{0 ,5 ,0 ,0 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,0 ,0 ,5 , 0},
		{5 ,0 ,0 ,0 ,0 ,0 ,0 ,3, 0 ,0 ,0 ,0 ,0 ,0 ,5}
	};

	private FieldCoord kingPosition = new FieldCoord();
	/**
	 * All 130 slots start as null.
	 */
	private Move[] captures = new Move[CAPTURES_SIZE];
	
	/**
	 * The board and its piece lists are read only here, so calling this again replaces the
	 * position and all four lists together.
	 */
	public void setBoard(Board pBoard){
		fBoard = pBoard;
		currentPosition = fBoard.getPosition();
		whitePieces = pBoard.getWhiteFigures();       
		blackPieces = pBoard.getBlackFigures(); 
		onlyWhitePieces = pBoard.getOnlyWhitePieces(); 
		onlyBlackPieces = pBoard.getOnlyBlackPieces();
	}	
	
	public void setWhiteCapturedFields(int [][] pWhiteCapturedFields){
		whiteCapturedFields = pWhiteCapturedFields;
	}
	
	public void setBlackCapturedFields(int [][] pBlackCapturedFields){
		blackCapturedFields = pBlackCapturedFields;
	}


}
