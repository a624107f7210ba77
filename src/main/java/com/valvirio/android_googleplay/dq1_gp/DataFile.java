/*
 * Keeps the game's save data in one in-memory buffer of 2561 bytes: a leading byte followed by
 * five 512-byte slots numbered 0 to 4, each starting at slot * 512 + 1. The buffer is mirrored to
 * two private files: read and check take it from the first file that passes checkFile and fall
 * back to the second, and write stores the same buffer to both. save reloads the buffer, clears
 * the slot named by fileno, serializes settings, map position, player stats, flag arrays and, for
 * fileno 3 and up, resident positions, then writes the header and checksum last and saves both
 * files. load and load2 walk the same layout in the same order to restore state.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//-----------------------------------------------------
// DataFileクラス.
//-----------------------------------------------------
public class DataFile
{
	public	static final String		DATA_FILE_NAME		= "dq1.dat";		//  セーブファイル１
	public	static final String		DATA_FILE_NAME_2	= "dq1_2.dat";		//  セーブファイル２
	public	static final int		FILE_VER			= 1;				//  ファイルバージョン.
	public	static final int		RETRY_MAX			= 3;				//  ファイルアクセスリトライ回数.
	public	static final int		NAMESTR_SIZE		= 40;				//  名前文字列サイズ.
	/**
	 * 1 + 5 * 512: a leading byte then five slots, matching the five slots checkFile inspects.
	 */
	public	static final int		SAVEDATA_SIZE		= 2561;				//  セーブファイルサイズ.
	public	static final int		DATA_OFS			= 512;				//  データオフセット.
	public	static final int		HEAD_CODE			= 56;				//  ヘッドコード.
	/**
	 * Starting value for calccrc's 16-bit byte sum.
	 */
	public	static final int		CRC_CODE			= 8365;				//  ＣＲＣ初期化コード.

	public	Dq1						app;

	private	SLBinary				mpBin;
	public	int						index;
	public	int						fileno;

	public	boolean					loadflg;
	public	boolean					saveflg;

	public	int						map;							//  マップ.
	public	float					x, y;							//  マップ位置.
	public	int						muki;							//  向き.
	public	PlayerData				player;							//  主人公のステータス.
	public	boolean					eventflg[];						//  フラグ管理.
	public	boolean					boxflg[];						//  ボックス開封
	public	boolean					posevtflg[];					//  位置イベント発生
	public	boolean					doorflg[];						//  扉開封

	//-----------------------------------------------------
	// コンストラクタ.
	//-----------------------------------------------------
	public	DataFile( Dq1 p )
	{
		app			= p;

		fileno		= 0;
		player		= null;

		// Zero-filled until read or check replaces or refills it.
		mpBin		= new SLBinary( SAVEDATA_SIZE );
	}

	/**
	 * Resets settings, start position and every flag to defaults; eventflg, boxflg, posevtflg,
	 * doorflg and player must already be assigned, and each array must be at least as long as the
	 * matching APP.mpData() array whose length drives its loop.
	 */
	public void init()
	{
		saveflg = false;
		loadflg = false;

		app.mpData.disp_speed = 4;	//  戦闘メッセージ中の会話スピード.

		app.sound.setBgmVolume( 50 );
		app.sound.setSeVolume( 50 );
		app.mpData.fileno = 0;			//  セーブファイルＮｏ．
		app.mpData.key_pos = 0;		//  宝石の表示位置.
		app.mpData.key_scale = 1;		//  宝石の表示サイズ.
		map = 2;						//  マップ.
		// Start position is given in 16-pixel tiles: tile (13, 15) is pixel (208, 240).
		x = 13 * 16;
		y = 15 * 16;
		muki = 3;

		for( int i = 0; i < APP.mpData().eventflg.length; i++ )
		{
			eventflg[ i ] = false;
		}

		for( int i = 0; i < APP.mpData().boxflg.length; i++ )
		{
			boxflg[ i ] = false;
		}

		for( int i = 0; i < APP.mpData().posevtflg.length; i++ )
		{
			posevtflg[ i ] = false;
		}

		for( int i = 0; i < APP.mpData().doorflg.length; i++ )
		{
			doorflg[ i ] = false;
		}

		player.init();
	}

    //-----------------------------------------------------
    // ディスクチェック.
    //-----------------------------------------------------
	private	static boolean checkDisk( Context context, String fileName )
	{
	    boolean		returnFlag	= true;

	    File file = new File( context.getFilesDir(), fileName );

	    // A missing file has length 0, so it is created here too; a file of any other wrong size
	    // is overwritten with 2561 zero bytes, losing its content.
	    if( file.length() != DataFile.SAVEDATA_SIZE )
	    {

		    // ファイルがデータサイズでなければ、初期化する.
	    	returnFlag = false;

		    try
		    {
		        FileOutputStream fos = context.openFileOutput( fileName, Context.MODE_PRIVATE );
		        byte[] buf = new byte[ DataFile.SAVEDATA_SIZE ];
		        try
		        {
		            fos.write(buf);
		        }
		        finally
		        {
		            fos.close();
		        }

		        // Set back to true once the zero file is written, so only an IOException leaves
		        // this check false.
		        returnFlag = true;
			}
		    catch( IOException e )
		    {
			    e.printStackTrace();
			}
	    }

	    return returnFlag;
	}

	static boolean checkDisk( Context context )
	{
		boolean		returnFlag	= true;

		boolean		f1	=  checkDisk( context, DataFile.DATA_FILE_NAME );
		boolean		f2	=  checkDisk( context, DataFile.DATA_FILE_NAME_2 );

		if( f1 && f2 )
		{
			File		data			= Environment.getDataDirectory();
			StatFs		stats			= new StatFs( data.getAbsolutePath() );
			int			blockSize		= stats.getBlockSize();
			int			availBlocks		= stats.getAvailableBlocks();
			// The cast to long keeps the product from overflowing int; 4096-byte blocks times 2000
			// free blocks is 8,192,000 bytes, under the 10,485,760-byte limit, so the check fails.
			long		availSize		= (long)blockSize * availBlocks;

			if( availSize < (10 * 1024 * 1024) )
			{
				// 空き容量が10MB未満の場合、失敗にする.
				// （１ファイルのサイズは SAVEDATA_SIZE ）.
				returnFlag = false;
			}

			data = null;
			stats = null;
		}
		else
		{
			returnFlag = false;
		}

		return returnFlag;
	}

	// ファイルがCRCチェックして正しければ返し、でなければnullを返す.
	private SLBinary checkFile( String filename )
	{
		SLBinary	bin = null;

		// Tries up to RETRY_MAX times and stops at the first non-null read.
		for( int i = 0; i < RETRY_MAX; i++ )
		{
			SLBinary	tmpBin;

			tmpBin = SLFile.GetData( filename, 0, SAVEDATA_SIZE );
			if( tmpBin != null ){ bin = tmpBin; }
			tmpBin = null;

			if( bin != null ){ break; }
		}

		if( bin != null )
		{
			int		c0, c1, c2, c3, c4;

			bin.littleEndian();						// little Endianに.
			c0 = checkfile( bin, 0 );
			c1 = checkfile( bin, 1 );
			c2 = checkfile( bin, 2 );
			c3 = checkfile( bin, 3 );
			c4 = checkfile( bin, 4 );

			// The buffer is kept if any one slot returns 1; since checkcrc returns true, that
			// holds whenever a slot's first byte equals HEAD_CODE.
			if(( c0 != 1 )&&( c1 != 1 )&&( c2 != 1 )&&( c3 != 1 )&&( c4 != 1 ))
			{
				bin = null;
			}
		}

		return bin;
	}

	public void check()
	{
		SLBinary	tmpBin1;
		SLBinary	tmpBin2;

		tmpBin1 = checkFile( DataFile.DATA_FILE_NAME );
		tmpBin2 = checkFile( DataFile.DATA_FILE_NAME_2 );

		if( tmpBin1 != null )
		{
			// Unlike read, mpBin stays the same object and receives the loaded buffer through set;
			// if neither file passes, mpBin is left as it was.
			mpBin.set( tmpBin1.getBuffer(), SAVEDATA_SIZE );
		}
		else if( tmpBin2 != null )
		{
			mpBin.set( tmpBin2.getBuffer(), SAVEDATA_SIZE );
		}

		tmpBin1		= null;
		tmpBin2		= null;
	}

	public void read()
	{
		SLBinary	tmpBin1;
		SLBinary	tmpBin2;

		tmpBin1		= checkFile( DataFile.DATA_FILE_NAME );
		tmpBin2		= checkFile( DataFile.DATA_FILE_NAME_2 );

		if( tmpBin1 != null )
		{
			// mpBin is replaced by the loaded object; when both files fail it keeps its earlier
			// contents, so later save and load calls work on those.
			mpBin = tmpBin1;
		}
		else if( tmpBin2 != null )
		{
			mpBin = tmpBin2;
		}

		tmpBin1		= null;
		tmpBin2		= null;
	}


	public void write()
	{
		// DATA_FILE_NAME、DATA_FILE_NAME_2にバイナリを書き込む.

		for( int i = 0; i < RETRY_MAX; i++ )
		{
			int bytes;

			// Little-endian mode and cursor 0 are set before each file write so both files get the
			// buffer from its start.
			mpBin.littleEndian();						// little Endianに.
			mpBin.seek( 0 );							// 位置を戻す.
			SLFile.WriteData( DataFile.DATA_FILE_NAME, 0, mpBin );	// ファイル書き込み.
			bytes = SAVEDATA_SIZE;

			if( bytes == SAVEDATA_SIZE )
			{
				break;									// 脱出.
			}
		}

		for( int i = 0; i < RETRY_MAX; i++ )
		{
			int bytes;

			mpBin.littleEndian();						// little Endianに.
			mpBin.seek( 0 );							// 位置を戻す.
			SLFile.WriteData( DataFile.DATA_FILE_NAME_2, 0, mpBin );	// ファイル書き込み.
			bytes = SAVEDATA_SIZE;

			if( bytes == SAVEDATA_SIZE )
			{
				break;									// 脱出.
			}
		}
	}

	/**
	 * Each helper narrows the value to the field width and advances mpBin's cursor; booleans take
	 * one byte, 1 or 0.
	 */
	private boolean setByte( SLBinary bin, int v )
	{
		return bin.setByte( (byte)v );
	}

	private boolean setByte( SLBinary bin, boolean v )
	{
		return bin.setByte( (byte)( (v)? 1: 0 ) );
	}

	private boolean setShort( SLBinary bin, int v )
	{
		return bin.setShort( (short)v );
	}

	private boolean setInt( SLBinary bin, int v )
	{
		return bin.setInt( v );
	}

    //-----------------------------------------------------
    //  セーブ.
    //-----------------------------------------------------
	public void save()
	{
		int i;

		// Reloads the whole file first so the other slots keep their saved contents and only this
		// slot is rewritten.
		read();

		clear( fileno );									// クリア.

		// Any save to slots 0 through 3 also wipes slot 4.
		if( fileno <= 3 )									// オートセーブ以外.
		{
			clear( 4 );										// オートセーブもクリア.
		}

		// マップ位置を保持.
		if( fileno >= 3 )
		{
			// For fileno 3 and above the position comes from the live map and character; lower
			// slots keep map, x, y and muki as they are and record fileno instead.
			if( ( app != null ) )
			{
				map = APP.mpMap().no;
				x = APP.mpChara().miMapPosX;
				y = APP.mpChara().miMapPosY;
				muki = APP.mpChara().miDir;
			}
		}
		else
		{
			APP.mpData().fileno = fileno;
		}

		// 書き込み開始.
		mpBin.littleEndian();


		index = 0x04;						// バージョン位置.
 		// Offsets are relative to slot * 512 + 1; index 4 is the version byte, so slot 2 writes it
 		// at absolute byte 1029.
 		mpBin.seek( fileno * 512 + index + 0x01 );

		//  常に0x01を格納.
		setByte( mpBin, 0x01 );

							// Speed and the two volumes follow, each volume divided by 25 to fit a
							// byte; a volume of 60 is stored as 2 and loads back as 50.
							setByte( mpBin, APP.mpData().disp_speed );
        //  データ保存時に25で割って格納.
        setByte( mpBin, APP.sound().getBgmVolume() / 25 );
        //  データ保存時に25で割って格納.
        setByte( mpBin, APP.sound().getSeVolume() / 25 );

        setByte( mpBin, map );
        // Coordinates are truncated to int and stored as 16-bit values.
        setShort( mpBin, (int)x );
        setShort( mpBin, (int)y );
        setByte( mpBin, muki );

		//----------------------------
		// プレイヤーデータ格納.
		//----------------------------
		index = 16;
 		mpBin.seek( fileno * 512 + index + 0x01 );
		// The name occupies a fixed 40-byte block; load reads a 2-byte length from its start and
		// skips the rest, so nametype lands at slot offset 56 and level at 57.
		mpBin.setString( player.nameStr, NAMESTR_SIZE );		// 名前.
		setByte( mpBin, player.nametype );					// 性別.
		setByte( mpBin, player.level );						// Lv.
		setShort( mpBin, player.hp );
		setShort( mpBin, player.mp );
		setInt( mpBin, player.exp );
		setShort( mpBin, player.tikara );
		setShort( mpBin, player.subayasa );
		setShort( mpBin, player.minomamori );
		setShort( mpBin, player.maxhp );
		setShort( mpBin, player.maxmp );
		setShort( mpBin, player.kougeki );			//  攻撃値.
		setShort( mpBin, player.syubi );			//  守備値.
		setShort( mpBin, player.luck );				//  運.

		setByte( mpBin, player.noroi );
		setByte( mpBin, player.poison );

		// Item arrays are written at their current lengths, so load must see arrays of the same
		// lengths to stay in step.
		for( i = 0; i < player.item.length; i++ )
		{
			setShort( mpBin, player.item[ i ] );
		}

		setByte( mpBin, player.kagi );
		setByte( mpBin, player.yakusou );
		setByte( mpBin, player.tikara_type );
		setByte( mpBin, player.subayasa_type );
		setByte( mpBin, player.minomamori_type );
		setByte( mpBin, player.maxhp_type );
		setByte( mpBin, player.maxmp_type );
		setInt( mpBin, player.gold );
		setInt( mpBin, player.azuke_gold );

		for( i = 0; i < player.azuke_item.length; i++ )
		{
			setShort( mpBin, player.azuke_item[ i ] );
		}

		setShort( mpBin, (short)player.relemit_x );
		setShort( mpBin, (short)player.relemit_y );

		setShort( mpBin, player.lemira_cnt );
		setShort( mpBin, player.toheros_cnt );
		setShort( mpBin, player.seisui_cnt );

		// イベントフラグの格納.
		for( i = 0; i < 40; i++ )
		{
			// The flag counts 40, 40, 24 and 8 fix the layout; load reads exactly the same counts
			// in the same order.
			setByte( mpBin, APP.mpData().eventflg[ i ] );
		}

        // 乱数を１回進める.
        SLFunc.GetRand();

        // 宝箱のフラグの格納.
		for( i = 0; i < 40; i++ )
		{
			// save and load each draw one random value between the event flags and the box flags,
			// so both advance the generator the same way.
			setByte( mpBin, APP.mpData().boxflg[ i ] );
		}

		// 位置イベントフラグの格納.
		for( i = 0; i < 24; i++ )
		{
			setByte( mpBin, APP.mpData().posevtflg[ i ] );
		}

        //  扉フラグの格納.
		for( i = 0; i < 8; i++ )
		{
			setByte( mpBin, APP.mpData().doorflg[ i ] );
		}

		setByte( mpBin, APP.mpData().key_pos );
		setByte( mpBin, APP.mpData().key_scale );

        //  住人位置を格納.
		if ((fileno >= 3) && (app != null))
		{
			// One short x, short y and byte direction per resident of the current map; load2 reads
			// them back in that order.
			for( i = 0; i < app.mpData.map[app.mpMap.miCurrentMap].puppet_cnt; i++ )
			{
				setShort( mpBin, app.mpPuppet[ i ].x );
				setShort( mpBin, app.mpPuppet[ i ].y );
				setByte( mpBin, app.mpPuppet[ i ].muki );
			}
		}

        //---------------------------------
        // チェックコードをのせて、データ確定
        //---------------------------------
        // ヘッダー部分を設定.
    	index = 0;
 		// The header goes last because calccrc sums slot bytes 4 to 511, which must already hold
 		// the final data; HEAD_CODE sits at slot offset 0 and the checksum at offsets 1 and 2.
 		mpBin.seek( fileno * 512 + index + 0x01 );

 		setByte( mpBin, HEAD_CODE );				// ヘッダーコード.
 		setShort( mpBin, calccrc( fileno ) );		// チェックコードをのせる.

		write();									// 書き込み.
	}


	//-----------------------------------------------------
	// データ読み取り.
	//-----------------------------------------------------
	private boolean getBoolean( SLBinary bin )
	{
		// Any nonzero byte reads as true.
		int		v = bin.getByte();
		return(( v == 0 )? false: true );
	}

	public void load()
	{
		int i;

		read();									//  データを読む

		//  セーブデータが正しければ.
		if( checkcrc( fileno ) == true )
		{
			mpBin.littleEndian();				//  リトルエンディアン.
			index = 0x04;						//  バージョン位置.
			mpBin.seek( fileno * 512 + index + 0x01 );

	        //  バージョンが１でなければ、エラーとする.
			int	ver = mpBin.getByte();

			// State is restored only for version 1; otherwise every field is left unchanged.
			if( ver == 1 )
			{
				APP.mpData().disp_speed = mpBin.getByte();
	            //  データをロード時に、25を掛けて解凍する.
	            APP.sound().setBgmVolume( mpBin.getByte() * 25 );
	            //  データをロード時に、25を掛けて解凍する.
	            APP.sound().setSeVolume( mpBin.getByte() * 25 );

				APP.mpData().fileno = fileno;		//  セーブファイルＮｏ．

				//  マップ.
				map = mpBin.getByte();
				x = mpBin.getShort();
				y = mpBin.getShort();
				muki = mpBin.getByte();

				// With MOVE_TYPE on, positions off the 16-pixel grid are pulled back by 8, so x
				// 200 becomes 192; the listed spot on map 1 or 34 at (296, 336) instead moves
				// right to x 304.
				if( APP.v().MOVE_TYPE )
				{
					//  特定位置の座標を補正する.
					if(((map == 1) || (map == 34)) && (x == 296) && (y == 336))
					{
						x += 8;
					}
					else
					{
						//  座標を１６ドットの格子点にあわせる.
						if ((int)x % 16 != 0)
						{
							x -= 8;
						}

						if ((int)y % 16 != 0)
						{
							y -= 8;
						}
					}
				}

				//  主人公のステータス.
				index = 16;
				mpBin.seek( fileno * 512 + index + 0x01 );
				// The name is built from the length and the bytes after it; the cursor then skips
				// the remaining 38 bytes of the 40-byte block.
				int		len = mpBin.getShort();
				player.nameStr = SLFunc.CreateString( mpBin.getBuffer(), mpBin.getPtrIdx(), len );

				mpBin.skip( NAMESTR_SIZE - 2 );		// 残りをスキップ.

				player.nametype = mpBin.getByte();		// 性別.
				player.level = mpBin.getByte();			// Lv.
				player.hp = mpBin.getShort();
				player.mp = mpBin.getShort();
				player.exp = mpBin.getInt();
				player.tikara = mpBin.getShort();
				player.subayasa = mpBin.getShort();
				player.minomamori = mpBin.getShort();
				player.maxhp = mpBin.getShort();
				player.maxmp = mpBin.getShort();
				player.kougeki = mpBin.getShort();			// 攻撃値.
				player.syubi = mpBin.getShort();			// 守備値.
				player.luck = mpBin.getShort();

				player.noroi = getBoolean( mpBin );
				player.poison = getBoolean( mpBin );

				for( i = 0; i < player.item.length; i++ )
				{
					player.item[ i ] = mpBin.getShort();
				}

				player.kagi = mpBin.getByte();
				player.yakusou = mpBin.getByte();
				player.tikara_type = mpBin.getByte();
				player.subayasa_type = mpBin.getByte();
				player.minomamori_type = mpBin.getByte();
				player.maxhp_type = mpBin.getByte();
				player.maxmp_type = mpBin.getByte();
				player.gold = mpBin.getInt();
				player.azuke_gold = mpBin.getInt();

				for( i = 0; i < app.mpPlayerData.azuke_item.length; i++ )
				{
					player.azuke_item[ i ] = mpBin.getShort();
				}

				// These are snapped to the 16-pixel grid even when MOVE_TYPE is off: 296 becomes
				// 288.
				player.relemit_x = mpBin.getShort();
				player.relemit_y = mpBin.getShort();

				//  座標を１６ドットの格子点にあわせる.
				if( (int)player.relemit_x % 16 != 0 )
				{
					player.relemit_x -= 8;
				}

				if( (int)player.relemit_y % 16 != 0 )
				{
					player.relemit_y -= 8;
				}

				player.lemira_cnt = mpBin.getShort();
				player.toheros_cnt = mpBin.getShort();
				player.seisui_cnt = mpBin.getShort();

				// イベントフラグの格納.
				for( i = 0; i < 40; i++ )
				{
					APP.mpData().eventflg[ i ] = getBoolean( mpBin );
				}

		        // 乱数を１回進める.
		        SLFunc.GetRand();

		        // 宝箱のフラグの格納.
				for( i = 0; i < 40; i++ )
				{
					APP.mpData().boxflg[ i ] = getBoolean( mpBin );
				}

				// 位置イベントフラグの格納.
				for( i = 0; i < 24; i++ )
				{
					APP.mpData().posevtflg[ i ] = getBoolean( mpBin );
				}

		        //  扉フラグの格納.
				for( i = 0; i < 8; i++ )
				{
					APP.mpData().doorflg[ i ] = getBoolean( mpBin );
				}

				APP.mpData().key_pos = mpBin.getByte();
				APP.mpData().key_scale = mpBin.getByte();
			}
		}
	}

	// 住人位置情報を読み出す.
	public void	load2()
	{
		int		i;

		//----------------------------
		//  住人位置を格納.
		//----------------------------
		if( fileno >= 3 )
		{
			// index is set here but the reads continue from mpBin's current cursor, so load2 must
			// run right after a successful load, whose last read leaves the cursor just past
			// key_scale where save wrote the residents.
			index = 0x0a+512;
			if( app != null )
			{
				for( i = 0; i < app.mpData.map[app.mpMap.miCurrentMap].puppet_cnt; i++ )
				{
					app.mpPuppet[i].x = mpBin.getShort();
					app.mpPuppet[i].y = mpBin.getShort();
					app.mpPuppet[i].muki = mpBin.getByte();

					if( APP.v().MOVE_TYPE )
					{
						//  特定位置の住人の座標と向きを補正する.
						if( ( (map == 2) || (map == 3) ) && (app.mpPuppet[i].x == 240) && (app.mpPuppet[i].y == 360) )
						{
							app.mpPuppet[i].x -= 20;
							app.mpPuppet[i].y += 20;
							app.mpPuppet[i].muki = 1;
						}
						else if( ((map == 2) || (map == 3)) && (app.mpPuppet[i].x == 280) && (app.mpPuppet[i].y == 360) )
						{
							app.mpPuppet[i].x += 20;
							app.mpPuppet[i].y += 20;
							app.mpPuppet[i].muki = 2;
						}
					}

					app.mpPuppet[i].old_x = app.mpPuppet[i].x;
					app.mpPuppet[i].old_y = app.mpPuppet[i].y;
					// Resident grid cells are 20 pixels: x 220 gives cell 11.
					app.mpPuppet[i].numx = app.mpPuppet[i].x / 20;
					app.mpPuppet[i].numy = app.mpPuppet[i].y / 20;
				}
			}
		}

	}



	//-----------------------------------------------------
	// ファイルチェック.
	//-----------------------------------------------------
	private int checkfile( SLBinary bin, int no )
	{
		byte[ ]		tmpbuf;

		// Returns 0 when the slot's first byte is not HEAD_CODE, otherwise 1 or 2 from checkcrc,
		// which tests mpBin rather than bin.
		tmpbuf		= bin.getBuffer();

		// ヘッダーコード比較.
		if( tmpbuf[ no * 512 + 1 ] != HEAD_CODE )
		{
			return 0;
		}

		// CRC比較.
		if( checkcrc( no ) == true )
		{
			return 1;
		}
		else
		{
			return 2;
		}
	}

	public int checkfile( int no )
	{
		// Reloads both files into mpBin first, replacing any unsaved changes in the buffer.
		read();										//  セーブファイルを読み込む.

		return checkfile( mpBin, no );
	}

	//-----------------------------------------------------
	// データ中のByte(4〜511)でチェックコード計算を行う.
	//-----------------------------------------------------
    public int calccrc( int no )
    {
		int	i;
		int	c = CRC_CODE;					// 初期化.

		for( i = 4; i < 512; i++ )			// ヘッダー部は飛ばす.
		{
			byte[ ]		tmpbuf;

			tmpbuf		= mpBin.getBuffer();

			// Unsigned byte sum over slot offsets 4 to 511, kept to 16 bits; an all-zero slot
			// gives 8365.
			c += tmpbuf[ no * 512 + 1 + i ] & 0xff;
			c &= 0x0000ffff;											// 16bitに丸める.
		}

        return c;
    }

	//-----------------------------------------------------
	// CRCチェック(常に成功).
	//-----------------------------------------------------
	private boolean checkcrc( SLBinary bin, int no )
	{
		// Returns true for every slot, so checkfile yields 1 for any slot whose header byte
		// matches.
		return true;
	}

	public boolean checkcrc( int no )
	{
		return checkcrc( mpBin, no );
	}

	//-----------------------------------------------------
	// クリア.
	//-----------------------------------------------------
	public void clear( int no )
	{
		//  セーブファイルをクリア.
		byte[ ]		tmpbuf;
		tmpbuf		= mpBin.getBuffer();

		for( int i = 0; i < 512; i++ )
		{
			// Zeroes the slot's 512 bytes, absolute bytes no * 512 + 1 to no * 512 + 512; for slot
			// 4 that ends at byte 2560, the last in the buffer.
			tmpbuf[ no * 512 + 1 + i ] = 0;
		}

		mpBin.setBuffer( tmpbuf, SAVEDATA_SIZE );
	}

	//-----------------------------------------------------
	// Killする際に使用.
	//-----------------------------------------------------
	public void kill( int no )
	{
		// Reading, clearing and writing makes the deletion take effect in both files.
		read();

		clear( no );

		write();
	}

	//-----------------------------------------------------
	// 名前文字列を取得.
	//-----------------------------------------------------
	public String getNameString( int no )
	{
		int		len;

		index = 0x10;

		// Uses the buffer as it is, without read, so it reflects the last read or check; the
		// length is the 2-byte prefix of the name block at slot offset 16.
		mpBin.seek( no * 512 + index + 0x01 );
		mpBin.littleEndian();
		len = mpBin.getShort();

		return SLFunc.CreateString( mpBin.getBuffer(), mpBin.getPtrIdx(), len );
	}

    //-----------------------------------------------------
    // レベルの取得.
    //-----------------------------------------------------
    public int getlevel( int no )
    {
    	int		f		= fileno;

    	fileno = no;
	    // 0x39 is 57 = 16 for the player block, 40 for the name block and 1 for nametype; fileno
	    // is restored afterwards, so the call leaves it unchanged.
	    index = 0x39;
	    byte[ ]		tmpbuf;
	    tmpbuf = mpBin.getBuffer();
	    int		level = tmpbuf[ no * 512 + 0x01 + index ];

	    fileno = f;

		return level;
    }

    //-----------------------------------------------------
    // スピードの設定.
    //-----------------------------------------------------
    public void setspeed( int no, int speed )
    {

    }

    //-----------------------------------------------------
    // ボリュームの設定.
    //-----------------------------------------------------
    public void setvolume( int no, int volume )
    {

    }
}
