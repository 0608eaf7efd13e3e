/*
 * Runs the mahjong table on its own thread. Each tick reads the key flags left by GameCanvas,
 * drains a queue of GameEvent messages, steps the timed screens, then sleeps and repaints.
 * GameCanvas.screen picks the branch taken in run and handleInput, so menu, settings, help, score
 * and table views form one state machine. Nearly all state is static and shared with Player2 and
 * GameCanvas. Events added through enqueueEvent are settled by priority scores, and seats are
 * answered through onMessage with codes 601, 602 and 609. Scores and settings persist in the
 * record store "gamedate".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * 游戏主线程控制类，负责游戏逻辑控制，包括玩家管理、发牌、吃碰杠胡等游戏逻辑
 * 实现 Runnable，与 GameCanvas 交互，实现游戏核心功能
 */
public class CardGameThread implements Runnable, Agent 
{   
    //应用程序主类
    private Main mainApp;   
    
    //音频播放器
    public static SoundPlayer soundPlayer;  
    
    //当前线程
    private Thread thread;       
    //游戏画布     
    public GameCanvas canvas;    
    
    //线程是否运行中
    public static boolean isRunning = true;       
    
    //线程运行计数
    public static int threadRunTimes = 0;           
    //界面计时计数器
    public static int sleepCounter = 0;                
    //每次循环的休眠时间(越低越快)
    public static int threadRunDelay = 20;    	
            
    //三个电脑玩家和一个人玩家对象数组：东南西北四家
    public static Player2[] players;                 
    //麻将总数
    public static int numberOfTiles = 144;                
    //番种计算
    public FanCounter fanCounter;                         
    
    //发牌区（牌堆）
    public static ObjectList drawPile = new ObjectList(); 
    //弃牌区
    public static ObjectList discardPile = new ObjectList(); 
    
    //庄家
    public static int dealerSeat = -1;                    
    //当前行动角色:-1表示目前无玩家在行动
    public static int actingSeat = -1;                    
    /**
     * Set only by replaceFlowerTiles, to 144 - 16 - 4 = 124 with the default tile count; nothing
     * else in this class reads it.
     */
    public static int spareIndex = 0;
    //牌堆最后预留不摸的牌数
    public static int reserveCount = 16; 
    //补花时翻出的牌的类型索引
    public static int lastTileType = 0; 
    //当前的和牌者
    public static int targetSeat = -1;
    //每人发x张牌
    public static int handSize = 16;                          
    //开/未开花选择
    public static boolean flowersEnabled = false;    
    
    /**
     * resetGame sets this, flowerOpponent and flowerEnding back to -1; this class writes no other
     * value to any of the three.
     */
    public static int flowerSeat = -1;      
    public static int flowerOpponent = -1;
    public static int flowerEnding = -1;   
    //退出到菜单后不再处理事件
    public static boolean exitRequested = false;     
    //是否停止获取事件
    public static boolean pauseEvents = false;             
    //插杠的玩家
    public static int kongSeat = -1;
    /**
     * Set to -1 on every discard event and by resetGame; this class writes no other value to it.
     */
    public static int playSeat = -1;
    //当前打牌的玩家
    public static int playingSeat = -1;
       
    //锁住的玩家
    public static int lockSeat = -1;                 
    //所锁的牌
    public static int lockCode = -1;                
    
    /**
     * 与人玩家强相关的变量
     */
    //人玩家的操作状态：0 选牌出牌，1 选择吃碰杠胡，2 选择吃法，3 选择杠牌
    public static int selectMode = 0;                      
    /**
     * Cleared to -1 when the cancel key is pressed at the table, on every discard event and in
     * resetGame.
     */
    public static int tileCursor = -1;                    
    /**
     * Cleared to -1 together with tileCursor on each discard event and in resetGame.
     */
    public static int cursorSeat = -1;                     
    //每行显示的手牌数
    public static int handLimit = 8;                    
    //当前打出的牌
    public static Tile pendingTile;                
    //正在展示的牌
    public static Tile claimedTile;                       
    //人玩家所选中的手牌
    public static Tile selectedTile;                      
    
    //每个的分数
    public static int[] seatScores = new int[4];                
    //每人可执行的动作：胡、杠、碰、吃
    public static int[][] actionFlags = new int[4][4];    
    //每人动作的优先级分
    public static int[][] actionScores = new int[4][4];   
    //人玩家一个回合结束了
    public static boolean roundEnded = false;
    //人玩家是否开始打牌了
    public static boolean roundStarted = false;
    //事件队列互锁对象
    private static byte[] queueLock = new byte[0];        
    //事件队列
    private static Vector eventQueue = new Vector();        
    //风圈
    public static int windRound = 0;
    //各家门风
    public static int[] seatWinds = new int[4];  
    
    //庄家轮换次数
    public static int rollCount = 0;  
    //连庄次数
    public static int dealerRepeats = 0;  
    
    //流局标志
    public static boolean drawGame = false;
    /**
     * 可选的动作
     * []{胡、杠、碰、吃、跳过}
     */
    public static boolean[] selectableActions = {false, false, false, false, true};
    //东、南、西、北四家名称数组
    public static String[] seatLabels = {"東", "南", "西", "北"};   
    //各家对应的语音类别
    public static int[] seatVoices = {0, 0, 1, 1}; 
    //电脑出牌速度级别
    public static int aiLevel = 2; 
    //游戏音效开关
    public static int soundMode = 1; 
    //游戏玩法选择
    public static int rulesIndex = 0;     

    /**
     * 构造函数：
     * 整体初始化和加载等回合要用到的东西
     */
    public CardGameThread(Main mainApp, GameCanvas canvas) 
    {
        // mainApp is used later for the help screens' marker position and for quitting from the
        // menu.
        this.mainApp = mainApp;
        
        //每个玩家都创建的对象
        players = new Player2[4];
        // players is static, so each new instance replaces the seats that every other reader of
        // CardGameThread.players sees. Seat numbers 0 to 3 double as array indices throughout this
        // class.
        for (int i = 0; i < 4; i++) 
            players[i] = new Player2(i);   
        
        soundPlayer = new SoundPlayer();
        this.canvas = canvas;
        //线程启动
        this.thread = new Thread(this);
        // The thread starts only after players, soundPlayer and canvas are assigned, because run
        // reads canvas and GameCanvas state on its first tick.
        this.thread.start();        
    }   
    
    /**
     * 线程的run方法：
     * 也就是主流程
     */
    public void run() 
    {                
        // When GameCanvas.isLocked() is true at start, run returns at once and this thread never
        // enters the game loop.
        if (GameCanvas.isLocked()) 
            return;       
        //游戏主循环，只要isRunning的值为true就一直循环
        try {
            // isRunning is static and checked once per tick, so setting it false ends the loop
            // after the current tick's sleep and repaint.
            while (isRunning)  //直到游戏终止
            {
                // While a menu is open, only the back key is looked at. Other key flags are not
                // cleared on this path and stay set until clearInputFlags next runs.
                if (GameCanvas.menuOpen) 
                {
                    if (GameCanvas.backKey == 1) 
                    {
                        GameCanvas.menuOpen = false;
                        // When resumeFlag is set, closing the menu switches sound back on by
                        // setting soundMode to 1.
                        if (GameCanvas.resumeFlag) 
                        {
                            GameCanvas.resumeFlag = false;
                            soundMode = 1;
                        }
                        clearInputFlags();
                    }
                } 
                else 
                {
                    //获取按键
                    handleInput();
                    
                    //未退出，未暂停情况下
                    if (!exitRequested && !pauseEvents)
                        //处理消息队列中的消息，触发相关的动作（打牌、抢牌等等）
                        processEvents(); 
                    
                    // Screens 0 and 1 have no timer here; their work is done by handleInput and
                    // processEvents above.
                    if (GameCanvas.screen == 0 || GameCanvas.screen == 1) {
                        //主菜单和牌局界面不在此处理
                    } else if (GameCanvas.screen == 44) {                   //定庄
                        // Screen 44 plays the two dice sounds on ticks 0 and 5. It deals on the
                        // first tick where sleepCounter exceeds 25, the 27th tick counting from 0.
                        // At the default 20 ms delay that is over half a second, plus repaint
                        // time.
                        if (sleepCounter == 0) {
                            playSound(2024, 0, 0);
                        } else if (sleepCounter == 5) {
                            playSound(2025, 0, 0);
                        }
                        if (sleepCounter > 25) {
                            // dealRound runs before the switch to screen 1, so the table is first
                            // drawn with hands already dealt and the dealer's draw already sent.
                            dealRound();
                            GameCanvas.screen = 1;
                        }
                        sleepCounter++;
                    } else if (GameCanvas.screen == 12) {
                        // Once sleepCounter starts at 0, screens 10, 11 and 12 each hold for 51
                        // ticks and chain 10 to 11 to 12 to 0. Leaving 12 also prepares the next
                        // round and clears the board.
                        sleepCounter++;
                        if (sleepCounter > 50) {
                            GameCanvas.prepareRound();
                            GameCanvas.clearBoard();
                            sleepCounter = 0;
                            GameCanvas.screen = 0;
                        }
                    } else if (GameCanvas.screen == 11) {
                        sleepCounter++;
                        if (sleepCounter > 50) {
                            sleepCounter = 0;
                            GameCanvas.screen = 12;
                        }
                    } else if (GameCanvas.screen == 10) {
                        sleepCounter++;
                        if (sleepCounter > 50) {
                            sleepCounter = 0;
                            GameCanvas.screen = 11;
                        }
                    }
                }
                // threadRunTimes goes back to 0 once it reaches 100000, so after this check it
                // stays within 0 to 99999.
                threadRunTimes++;                
                sleep(threadRunDelay);
                // serviceRepaints after repaint makes the paint finish before the next tick reads
                // or changes state.
                canvas.repaint();
                canvas.serviceRepaints();
                
                if(threadRunTimes>99999)
                {
                    threadRunTimes = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
        
    /**
     *针对于人为输入的按键做的处理 
     */
    private void handleInput() 
    {
        //主菜单点了相关按键后的反应
        if (GameCanvas.screen == 0) {      
            // UP or LEFT => previous menu item
            if (GameCanvas.upKey != 1 && GameCanvas.leftKey != 1) {
                // The nesting sets precedence: up or left beats down or right, which beats action
                // or back, which beats enter. Only one of these acts in a tick.
                if (GameCanvas.downKey != 1 && GameCanvas.rightKey != 1) {
                    if (GameCanvas.actionKey != 1 && GameCanvas.backKey != 1) {
                        // Enter resumes a round only after one has started. It also clears
                        // exitRequested, so processEvents runs again.
                        if (GameCanvas.enterKey == 1 && roundStarted) {
                            exitRequested = false;
                            GameCanvas.screen = 1;
                            GameCanvas.menuItem = 8;
                        }
                    } else {
                        // Item 0 starts a new game. The dealer is drawn now, and screen 44 deals
                        // after its dice pause; sleepCounter is reset so that pause counts from
                        // tick 0.
                        if (GameCanvas.menuItem == 0) {
                            pickDealer();
                            GameCanvas.screen = 44;
                            sleepCounter = 0;
                            roundStarted = true;
                            GameCanvas.menuItem = 8;
                        } else if (GameCanvas.menuItem == 1) {
                            // Current settings are copied into GameCanvas working values, so
                            // leaving screen 15 with enter can throw the edits away.
                            GameCanvas.soundOption = soundMode;
                            GameCanvas.savedAiLevel = aiLevel;
                            GameCanvas.screen = 15;
                            GameCanvas.animTimer = 0;
                        } else if (GameCanvas.menuItem == 2) {
                            GameCanvas.rulesChoice = rulesIndex;
                            GameCanvas.screen = 21;
                            GameCanvas.animTimer = 0;
                        }else if (GameCanvas.menuItem == 3) {
                            // Help screens 16, 17 and 19 share this setup: new text, the marker at
                            // mainApp.view's position, and scrolling reset to the top.
                            this.canvas.resetView();
                            this.canvas.setMessage(getHelpText(1));
                            this.canvas.placeMarker(mainApp.view.markerX, mainApp.view.markerY);
                            this.canvas.scrollTop = 0;
                            this.canvas.scrollLeft = 0;
                            this.canvas.scrollPos = 0;
                            GameCanvas.screen = 16;
                            GameCanvas.animTimer = 0;
                        } else if (GameCanvas.menuItem == 4) {
                            this.canvas.resetView();
                            this.canvas.setMessage(getHelpText(3));
                            this.canvas.placeMarker(mainApp.view.markerX, mainApp.view.markerY);
                            this.canvas.scrollTop = 0;
                            this.canvas.scrollLeft = 0;
                            this.canvas.scrollPos = 0;
                            GameCanvas.screen = 17;
                            GameCanvas.animTimer = 0;
                        } else if (GameCanvas.menuItem == 5) {
                            GameCanvas.screen = 18;
                        } else if (GameCanvas.menuItem == 6) {
                            this.canvas.resetView();
                            this.canvas.setMessage(getHelpText(2));
                            this.canvas.placeMarker(mainApp.view.markerX, mainApp.view.markerY);
                            this.canvas.scrollTop = 0;
                            this.canvas.scrollLeft = 0;
                            this.canvas.scrollPos = 0;
                            GameCanvas.screen = 19;
                            GameCanvas.animTimer = 0;
                        } else if (GameCanvas.menuItem == 7) {
                            mainApp.quit();
                        } else if (GameCanvas.menuItem == 8) {
                            exitRequested = false;
                            GameCanvas.screen = 1;
                            GameCanvas.menuItem = 8;
                        }
                    }
                } else {
                    // Moving down skips item 6. Items wrap over 0 to 7 before a round has started
                    // and over 1 to 8 after, so item 0 (new game) gives way to item 8 (resume).
                    // Example: with a round started, 8 down gives 9, which wraps to 1.
                    GameCanvas.downHint = 2;
                    GameCanvas.menuItem++;
                    if (GameCanvas.menuItem == 6) {
                        GameCanvas.menuItem++;
                    }
                    if (!roundStarted) {
                        if (GameCanvas.menuItem > 7) {
                            GameCanvas.menuItem = 0;
                        }
                    } else if (GameCanvas.menuItem > 8) {
                        GameCanvas.menuItem = 1;
                    }
                }
            } else {
                // Moving up mirrors moving down and skips item 6 again. With a round started, 1 up
                // gives 0, which wraps to 8; before a round, 0 up wraps to 7.
                GameCanvas.upHint = 2;
                GameCanvas.menuItem--;
                if (GameCanvas.menuItem == 6) {
                    GameCanvas.menuItem--;
                }
                if (!roundStarted) {
                    if (GameCanvas.menuItem < 0) {
                        GameCanvas.menuItem = 7;
                    }
                } else if (GameCanvas.menuItem < 1) {
                    GameCanvas.menuItem = 8;
                }
            }
        } else if (GameCanvas.screen == 12) {
            if (GameCanvas.cancelKey == 1) 
            {
                clearInputFlags();
            }
        } else if (GameCanvas.screen == 15) {
            // On screen 15, subOption 0 is the sound switch and 1 the speed level. Left and right
            // both flip sound, which has two values, while speed steps within 1 to 5 and changes
            // aiLevel in place.
            if (GameCanvas.leftKey == 1) {
                if (GameCanvas.subOption == 0) {
                    GameCanvas.soundOption = (GameCanvas.soundOption + 1) % 2;
                } else {
                    if (aiLevel > 1) 
                        aiLevel--;                    
                }

            } else if (GameCanvas.rightKey == 1) {
                if (GameCanvas.subOption == 0) {
                    GameCanvas.soundOption = (GameCanvas.soundOption + 1) % 2;
                } else {
                    if (aiLevel < 5) 
                        aiLevel++;                    
                }

            } else if (GameCanvas.downKey == 1) {
                // Up and down both flip subOption, since there are only the two rows.
                GameCanvas.subOption = (GameCanvas.subOption + 1) % 2;
            } else if (GameCanvas.upKey == 1) {
                GameCanvas.subOption = (GameCanvas.subOption + 1) % 2;
            } else if (GameCanvas.backKey == 1 || GameCanvas.actionKey == 1) {
                // Back or action keeps the edits: soundMode takes the working value, and both
                // settings are written to records 5 and 6.
                GameCanvas.subOption = 0;
                soundMode = GameCanvas.soundOption;
                GameCanvas.screen = 0;
                GameCanvas.menuItem = 1;
                saveSoundMode();
                saveAiLevel();
            } else if (GameCanvas.enterKey == 1) {
                // Enter drops the edits. The sound option goes back to soundMode, and aiLevel,
                // which left and right change in place, is restored from the copy taken on entry.
                GameCanvas.subOption = 0;
                GameCanvas.screen = 0;
                GameCanvas.soundOption = soundMode;
                aiLevel = GameCanvas.savedAiLevel;
                GameCanvas.menuItem = 1;
            }
        } else if (GameCanvas.screen == 16) {
            // Each help screen returns to the menu item that opened it, so the cursor is back
            // where the player left it.
            if (GameCanvas.enterKey == 1) {
                GameCanvas.screen = 0;
                GameCanvas.menuItem = 3;
            } else if (GameCanvas.upKey == 1) {
                // upRequested and downRequested are set alongside the scroll call itself, for
                // GameCanvas to read.
                canvas.scrollUp();
                GameCanvas.upRequested = 1;
            } else if (GameCanvas.downKey == 1) {
                canvas.scrollDown();
                GameCanvas.downRequested = 1;
            }
        } else if (GameCanvas.screen == 17) {
            if (GameCanvas.enterKey == 1) {
                GameCanvas.screen = 0;
                GameCanvas.menuItem = 4;
            } else if (GameCanvas.upKey == 1) {
                canvas.scrollUp();
                GameCanvas.upRequested = 1;
            } else if (GameCanvas.downKey == 1) {
                canvas.scrollDown();
                GameCanvas.downRequested = 1;
            }
        } else if (GameCanvas.screen == 18) {
            // On screen 18, back leads to confirmation screen 20 rather than to the menu.
            if (GameCanvas.enterKey == 1) {
                GameCanvas.screen = 0;
                GameCanvas.menuItem = 5;
            } else if (GameCanvas.backKey == 1) {
                GameCanvas.screen = 20;
            }
        } else if (GameCanvas.screen == 19) {
            if (GameCanvas.enterKey == 1) {
                GameCanvas.screen = 0;
                GameCanvas.menuItem = 6;
            } else if (GameCanvas.upKey == 1) {
                canvas.scrollUp();
                GameCanvas.upRequested = 1;
            } else if (GameCanvas.downKey == 1) {
                canvas.scrollDown();
                GameCanvas.downRequested = 1;
            }
        } else if (GameCanvas.screen == 20) {
            if (GameCanvas.backKey == 1 || GameCanvas.actionKey == 1) {
                // With confirmIndex 1, the scores are reset to the starting value and saved.
                // confirmIndex goes back to 0 only on that path and on enter.
                if (GameCanvas.confirmIndex == 1) {
                    saveScores();
                    GameCanvas.screen = 18;
                    GameCanvas.confirmIndex = 0;
                } else {
                    GameCanvas.screen = 18;
                }
            } else if (GameCanvas.enterKey == 1) {
                GameCanvas.screen = 18;
                GameCanvas.confirmIndex = 0;
            } else if (GameCanvas.leftKey == 1 || GameCanvas.rightKey == 1) {
                // Left and right flip confirmIndex between 0 and 1.
                GameCanvas.confirmIndex = (GameCanvas.confirmIndex + 1) % 2;
            }
        } else if (GameCanvas.screen == 21) {
            // rulesChoice wraps within 0 to 2: left from 0 gives 2, and right from 2 gives 0.
            if (GameCanvas.leftKey == 1) {
                GameCanvas.upRequested = 1;
                GameCanvas.rulesChoice--;
                if (GameCanvas.rulesChoice < 0) 
                    GameCanvas.rulesChoice = 2;  
            } else if (GameCanvas.rightKey == 1) {
                GameCanvas.downRequested = 1;
                GameCanvas.rulesChoice++;
                if (GameCanvas.rulesChoice >= 3) 
                    GameCanvas.rulesChoice = 0;                
            } else if (GameCanvas.enterKey == 1) {
                // Enter leaves without keeping the choice, which is reset to rulesIndex; back or
                // action below commits it and writes record 7.
                GameCanvas.screen = 0;
                GameCanvas.menuItem = 2;
                GameCanvas.rulesChoice = rulesIndex;
            } else if (GameCanvas.backKey == 1 || GameCanvas.actionKey == 1) {
                rulesIndex = GameCanvas.rulesChoice;
                GameCanvas.screen = 0;
                GameCanvas.menuItem = 2;
                saveRulesIndex();
            }
        } else if (GameCanvas.screen == 4) {
            if (GameCanvas.infoKey == 1 || GameCanvas.enterKey == 1) {
                // A drawn game returns to screen 37, any other result to table screen 1.
                GameCanvas.screen = drawGame ? 37 : 1;
            }
        }     //显示番种的屏幕
        else if (GameCanvas.screen == 3) {
            // Screen 3 pages through the fans. Back or action goes to score board 2, and enter
            // goes to screen 37.
            if (GameCanvas.actionKey == 1 || GameCanvas.backKey == 1) {
                GameCanvas.screen = 2; //游戏的计分板显示屏
            } else if (GameCanvas.enterKey == 1) {
                GameCanvas.screen = 37;
            } else if (GameCanvas.downKey == 1) {
                if (targetSeat != -1
                        && FanCounter.fanTypeCount > 0)   //番种每页4个
                {
                    // Fans are shown four per page, and the last page index is pages - fullPage.
                    // With 8 fans, pages is 2 and fullPage 1, so pages 0 and 1 exist. With 9 fans,
                    // pages is 2 and fullPage 0, so page 2 holds the ninth.
                    int pages = FanCounter.fanTypeCount / 4;
                    int fullPage = FanCounter.fanTypeCount % 4 == 0 ? 1 : 0;
                    GameCanvas.fanPage = GameCanvas.fanPage < pages - fullPage ? GameCanvas.fanPage + 1 : GameCanvas.fanPage;
                }

            } else if (GameCanvas.upKey == 1) {
                if (targetSeat != -1
                        && FanCounter.fanTypeCount > 0) 
                {

                    // Paging up stops at page 0.
                    GameCanvas.fanPage = GameCanvas.fanPage > 0 ? GameCanvas.fanPage - 1 : GameCanvas.fanPage;
                }
            }
        } else if (GameCanvas.screen == 2) {
            // Back or action ends the score view: scores are saved, screen 44 is painted, then
            // rotateDealer runs before resetGame. The order matters because resetGame sets
            // targetSeat to -1, which rotateDealer would read as a draw game.
            if (GameCanvas.actionKey == 1 || GameCanvas.backKey == 1) {
                saveAllScores();
                sleepCounter = 0;
                GameCanvas.screen = 44;

                canvas.repaint();
                canvas.serviceRepaints();
                rotateDealer();
                resetGame();

            } else if (GameCanvas.enterKey == 1) {
                GameCanvas.screen = 3;
            }
        } else if (GameCanvas.screen == 37) {
            if (GameCanvas.actionKey == 1 || GameCanvas.backKey == 1) {
                // The fan descriptions become the scrolling text, and the screen ends on 3.
                canvas.resetView();
                canvas.setMessage(FanCounter.describeFans());
                canvas.placeMarker(110, 110);
                canvas.scrollTop = 0;
                canvas.scrollLeft = 0;
                canvas.scrollPos = 0;
                GameCanvas.screen = 16;
                GameCanvas.animTimer = 0;
                GameCanvas.screen = 3;
            } else if (GameCanvas.infoKey == 1) {
                GameCanvas.screen = 4;
            }
        } else if (GameCanvas.screen == 100) {
            // Leaving the tile view rechecks seat 0's win and kong options, because hand tiles may
            // have been moved while it was open.
            if (GameCanvas.exitKey == 1 || GameCanvas.enterKey == 1) 
            {
                //离开查看牌的屏幕，回到牌局
                GameCanvas.screen = 1;
                players[0].updateDiscardMarker();
                checkAvailableActions();
            } else if (GameCanvas.toggleKey == 1) {
                GameCanvas.showAll = !GameCanvas.showAll;
            } else if (GameCanvas.actionKey == 1) {
                // Indices below drawPile.size() address the pile; the rest address viewSeat's
                // hand, offset by the pile size. With 50 pile tiles, index 55 is hand tile 5. The
                // first press stores pickIndex and jumps the cursor to the start of the other
                // list.
                if (GameCanvas.pickIndex == -1) 
                {
                    GameCanvas.pickIndex = GameCanvas.cursorIndex;
                    if (GameCanvas.pickIndex < drawPile.size()) {
                        GameCanvas.cursorIndex = drawPile.size();
                    } else {
                        GameCanvas.cursorIndex = 0;
                    }
                } else {
                    if (GameCanvas.cursorIndex < drawPile.size()
                            || GameCanvas.pickIndex < drawPile.size()) {

                        // Each index becomes a position in its own list by subtracting the pile
                        // size when it lies past the pile.
                        int i = GameCanvas.cursorIndex < drawPile.size() ? GameCanvas.cursorIndex
                                : (GameCanvas.cursorIndex - drawPile.size());
                        int j = GameCanvas.pickIndex < drawPile.size() ? GameCanvas.pickIndex
                                : (GameCanvas.pickIndex - drawPile.size());
                        ObjectList cursorList = GameCanvas.cursorIndex < drawPile.size() ? drawPile
                                : players[GameCanvas.viewSeat].hand;
                        ObjectList pickList = GameCanvas.pickIndex < drawPile.size() ? drawPile
                                : players[GameCanvas.viewSeat].hand;
                        Tile cursorTile = (Tile) cursorList.elementAt(i);
                        Tile pickTile = (Tile) pickList.elementAt(j);
                        // Two non-flower tiles, or two pile tiles, are swapped. When exactly one
                        // is a flower tile, it is moved from its list to the seat's exposed
                        // tiles instead. Two hand tiles are left alone.
                        if (!cursorTile.isFlower() && !pickTile.isFlower()
                                || GameCanvas.cursorIndex < drawPile.size()
                                && GameCanvas.pickIndex < drawPile.size()) {
                            cursorList.removeElementAt(i);
                            cursorList.insertElementAt(pickTile, i);
                            pickList.removeElementAt(j);
                            pickList.insertElementAt(cursorTile, j);
                        } else if (!cursorTile.isFlower() && pickTile.isFlower()) {
                            pickList.removeElementAt(j);
                            players[GameCanvas.viewSeat].exposed
                                    .addElement(pickTile);
                        } else if (cursorTile.isFlower() && !pickTile.isFlower()) {
                            cursorList.removeElementAt(i);
                            players[GameCanvas.viewSeat].exposed
                                    .addElement(cursorTile);
                        }

                    }

                    // pickIndex returns to -1 after any second press. The viewed hand is re-sorted
                    // because a swap or a moved flower can leave it out of order.
                    GameCanvas.pickIndex = -1;
                    sortHand(players[GameCanvas.viewSeat].hand);
                }
            } else if (GameCanvas.leftKey == 1) {
                // Left wraps over the combined length. From 0, (0 - 1) % n is -1 in Java, so the
                // check below moves the cursor to the last index.
                GameCanvas.cursorIndex = (GameCanvas.cursorIndex - 1)
                        % (players[GameCanvas.viewSeat].hand.size() + drawPile
                                .size());
                if (GameCanvas.cursorIndex < 0) {
                    GameCanvas.cursorIndex = players[GameCanvas.viewSeat].hand.size()
                            + drawPile.size() - 1;
                }
            } else if (GameCanvas.rightKey == 1) {
                // Right wraps from the last combined index back to 0.
                GameCanvas.cursorIndex = (GameCanvas.cursorIndex + 1)
                        % (players[GameCanvas.viewSeat].hand.size() + drawPile
                                .size());
            } else if (GameCanvas.upKey == 1) {
                // Up and down move ten places and are clamped to the first and last combined index
                // instead of wrapping.
                GameCanvas.cursorIndex -= 10;
                if (GameCanvas.cursorIndex < 0) {
                    GameCanvas.cursorIndex = 0;
                }
            } else if (GameCanvas.downKey == 1) {
                GameCanvas.cursorIndex += 10;
                if (GameCanvas.cursorIndex >= players[GameCanvas.viewSeat].hand
                        .size()
                        + drawPile.size()) {
                    GameCanvas.cursorIndex = players[GameCanvas.viewSeat].hand
                            .size()
                            + drawPile.size() - 1;
                }
            } else if (GameCanvas.switchKey == 1) {
                // Seats change only when no tile is picked, so a pending pick never spans two
                // hands. The cursor is then clamped to the new seat's combined length.
                if (GameCanvas.pickIndex == -1) {
                    GameCanvas.viewSeat = (GameCanvas.viewSeat + 1) % 4;
                    if (GameCanvas.cursorIndex >= players[GameCanvas.viewSeat].hand
                            .size()
                            + drawPile.size()) {
                        GameCanvas.cursorIndex = players[GameCanvas.viewSeat].hand
                                .size()
                                + drawPile.size() - 1;
                    }
                    if (GameCanvas.cursorIndex >= players[GameCanvas.viewSeat].hand
                            .size()
                            + drawPile.size()) {
                        GameCanvas.cursorIndex = (players[GameCanvas.viewSeat].hand
                                .size() + drawPile.size()) - 1;
                    }
                }
            }
        } 
        
        // ***************************************核心逻辑入口开始****************************************
        
        //牌局中的交互屏幕
        else if (GameCanvas.screen == 1)  
        {           
            // Back leaves the table for the menu and sets exitRequested, which stops processEvents
            // in run until the game is resumed. The early return skips the shared clearInputFlags
            // call, so only the handled key is cleared.
            if (GameCanvas.backKey == 1) 
            {
                exitRequested = true;
                GameCanvas.screen = 0;
                GameCanvas.backKey = 0;
                return;
            } else if (GameCanvas.infoKey == 1) {
                // The info key likewise clears only itself before returning.
                GameCanvas.screen = 4;
                GameCanvas.infoKey = 0;
                return;
            } else if (selectMode == 0)   //选牌出牌
            {
                if (GameCanvas.cancelKey == 1) 
                {
                    // Cancel drops tileCursor, but selectedTile and its highlight stay.
                    tileCursor = -1;
                }
                //人在这里用方向键选牌、出牌
                if (GameCanvas.leftKey == 1) 
                {
                    //移动光标
                    moveTileCursor(4);  
                } 
                else if (GameCanvas.rightKey == 1) 
                {
                    //移动光标
                    moveTileCursor(6); 
                } 
                else if (GameCanvas.upKey == 1) 
                {
                    //移动光标
                    moveTileCursor(2);  
                } 
                else if (GameCanvas.downKey == 1) 
                {
                    //移动光标
                    moveTileCursor(8); 
                } 
                else if (GameCanvas.actionKey == 1) 
                {
                    //不满足出牌条件时不处理
                    if (selectedTile == null 
                            || selectedTile.isFlower() 
                            || actingSeat != 0 
                            || claimedTile != null 
                            || drawGame
                            || players[0].hand.size() % 3 != 2)
                    {
                        // The discard is refused when nothing is selected, the tile is a flower
                        // tile, it is not seat 0's turn, a tile is still on show, the game is
                        // drawn, or the hand holds no drawn tile. A hand of 17 tiles (17 % 3 = 2)
                        // may discard; 16 (16 % 3 = 1) may not.
                        GameCanvas.actionKey = 0;
                        return;
                    }
                    //打牌事件
                    players[0].discard(selectedTile);   
                    // With selectedTile released, the next arrow press starts again from the last
                    // hand tile.
                    selectedTile = null;   //没有选中的手牌
                    GameCanvas.actionKey = 0; //没有按键
                    
                }
            }
            else if (selectMode == 1) 
            {
                //选择吃碰杠胡
                if (GameCanvas.leftKey == 1) 
                {
                    moveActionCursor(-1);
                } else if (GameCanvas.rightKey == 1) 
                {
                    moveActionCursor(1);
                } else if (GameCanvas.actionKey == 1) 
                {
                    // The chosen slot is saved before selectIndex is reset to 0. clearSelectable
                    // runs first, so the action bar is closed before performAction may open a chow
                    // or kong picker.
                    GameCanvas.actionKey = 0;
                    clearSelectable();
                    //选中的选项
                    int selectedOption = GameCanvas.selectIndex;
                    //重置
                    GameCanvas.selectIndex = 0;
                    performAction(selectedOption);
                }
            } 
            else if (selectMode == 2) {
                //选择吃法
                if (GameCanvas.leftKey == 1) {
                    moveSelection(-1);
                } else if (GameCanvas.rightKey == 1) {
                    moveSelection(1);
                } else if (GameCanvas.actionKey == 1) {
                    // selectIndex here is the chow candidate index 0 to 2, set up by performAction
                    // and moveSelection.
                    players[0].chow(pendingTile, GameCanvas.selectIndex); 
                    selectMode = 0;//选完再回到默认状态去
                    GameCanvas.actionKey = 0;
                }
            }else if (selectMode == 3)//选择要杠的牌
            {
                if (GameCanvas.leftKey == 1) {
                    moveCursor(-1);
                } else if (GameCanvas.rightKey == 1) {
                    moveCursor(1);
                } else if (GameCanvas.actionKey == 1) {
                    // selectIndex indexes players[0].options. A null tile skips the kong but still
                    // leaves selection mode 3.
                    selectMode = 0;
                    Tile t = players[0].cardAt(GameCanvas.selectIndex);
                    int index = players[0].typeAt(GameCanvas.selectIndex);
                    if (t != null)
                    {
                        players[0].kong(t, index);
                    }
                    GameCanvas.selectIndex = 0;
                    GameCanvas.actionKey = 0;
                }
            }

        } 
        // ***************************************核心逻辑入口结束****************************************
       
        clearInputFlags();//各种清空处理用标志
    }
    
    /**
     * 移动手牌光标
     * 针对GameCanvas.screen == 1时使用
     * @param direction 4 左，6 右，2 上，8 下
     */
    private void moveTileCursor(int direction) 
    {
        // Two rows of handLimit slots show the hand, and each exposed meld uses three slots of the
        // first row, which then holds handLimit - meldCount hand tiles. With one meld and
        // handLimit 8, hand tiles 0 to 4 sit in row one and the rest in row two.
        int meldCount = players[0].melds.size() * 3; //已亮出的牌数
        ObjectList hand = players[0].hand;
        int handCount = hand.size();
        // With no tile selected, the cursor starts from the last hand tile.
        int j = selectedTile == null ? handCount - 1 : hand.indexOf(selectedTile);      //选择的第几张牌
        if (meldCount < handLimit)
        {
            //光标在第一行
            if (j + meldCount < handLimit) 
            {
                if (direction == 4) {
                    // In row one, left from the first tile wraps to the row's last hand tile, and
                    // right from that tile wraps to 0. With meldCount 3, that last index is 8 - 1
                    // - 3 = 4.
                    j = j == 0 ? handLimit - 1 - meldCount : j - 1;
                } else if (direction == 6) {
                    j = j == handLimit - 1 - meldCount ? 0 : j + 1;
                } else if (direction == 8) 
                {
                    // Down moves one row (handLimit places), or to the last tile when the hand
                    // does not reach that far.
                    if (j + handLimit < handCount)
                    {
                        j += handLimit;
                    } 
                    else {
                        j = handCount - 1;
                    }
                }
            } 
            else if (j + meldCount >= handLimit) 
            //光标在第二行
            {
                if (direction == 4) {
                    // Row two starts at hand index handLimit - meldCount. Left from there wraps to
                    // the last tile, and right from the last tile wraps back to it.
                    j = j == handLimit - meldCount ? handCount - 1 : j - 1;
                } else if (direction == 6)
                {  
                    j = j == handCount - 1 ? handLimit - meldCount : j + 1;
                } else if (direction == 2)
                {  
                    if (j - handLimit >= 0) 
                    {
                        // Up moves back handLimit places, or one more when the cursor is on the
                        // last tile of a hand whose size % 3 is 2 and handLimit is 8; with 17
                        // tiles that takes index 16 to 7 instead of 8. If a full row up does not
                        // fit, the cursor goes to 0.
                        j -= (j == handCount - 1 && players[0].hand.size() % 3 == 2 && handLimit == 8) ? (handLimit + 1) : handLimit;
                    } 
                    else if (meldCount < handLimit) 
                    {
                        if (j - handLimit < 0) {
                            j = 0;
                        }
                    }
                }
            }
        } 
        else if (meldCount >= handLimit)
        {

            // When melds fill row one, the hand is a single wrapping row and only left and right
            // move.
            if (direction == 4)
            {
                j = j == 0 ? handCount - 1 : j - 1;
            } 
            else if (direction == 6)
            {
                j = j == handCount - 1 ? 0 : j + 1;
            }
        }

        if (selectedTile != null) {
            // isHighlighted marks the selected tile. The old one is cleared first, so a single
            // tile carries it.
            selectedTile.isHighlighted = false;
        }
        // A j outside the hand falls back to the last tile, for example -2 after moving left from
        // index -1.
        if (j < 0 || j >= hand.size()) {
            j = hand.size() - 1;
        }
        selectedTile = (Tile) hand.elementAt(j);
        selectedTile.isHighlighted = true;
    }
    
    /**
     * 清除按键标志
     */
    public static void clearInputFlags() 
    {
        // Most paths through handleInput end here, so a flag set to 1 is acted on in one tick and
        // not again. Flags this class never reads are cleared too.
        GameCanvas.cancelKey = 0;    //取消键
        GameCanvas.backKey = 0;
        GameCanvas.enterKey = 0;     //回车键
        GameCanvas.switchKey = 0;    //切换键  
        GameCanvas.keyM = 0;
        GameCanvas.toggleKey = 0;
        GameCanvas.keyI = 0;
        GameCanvas.keyH = 0;
        GameCanvas.keyG = 0;
        GameCanvas.exitKey = 0;      //退出键
        GameCanvas.keyD = 0;
        GameCanvas.infoKey = 0;      //信息键
        GameCanvas.leftKey = 0;      //左键
        GameCanvas.rightKey = 0;     //右键
        GameCanvas.upKey = 0;        //上键
        GameCanvas.downKey = 0;      //下键
        GameCanvas.actionKey = 0;    //动作键
    }
    
    /**
     * 线程暂停方法
     * @param tenMs 
     */
    public void sleep(long tenMs) 
    {
        // An interrupt or any other exception just ends the pause early without being reported.
        try {
            Thread.sleep(tenMs);
        } catch (Exception e) {
        }
    }
    
    /**
     * 定庄:生成随机数，找出一个随机的庄
     */
    private void pickDealer() 
    {                
        // The dealer seat comes from a random int reduced modulo 4. The wind round and roll count
        // restart, and setWinds gives the new dealer East.
        dealerSeat = Math.abs(new Random().nextInt()) % 4;
        windRound = 0;
        rollCount = 0;
        setWinds();
    }

    /**
     * 开局：洗牌、发牌，然后让庄家摸牌
     */
    private void dealRound() 
    {
        // The dealer acts first, so actingSeat is set before any tile is drawn. shuffleDeck
        // appends new tiles to drawPile, so the pile must be empty here, as it is at start and
        // after resetGame.
        actingSeat = dealerSeat;
        
        //洗牌
        shuffleDeck();              
      
        //补花
        if (flowersEnabled) 
        {
            // Flower replacement changes the shuffled pile before dealing, so altered tiles are
            // dealt like any other.
            replaceFlowerTiles();
        }
        
        //发牌
        dealHands();
        
        // The dealer's extra draw is sent in a 602 event. The list holds any flower tiles drawn
        // first and the playable tile last.
        ObjectList candidates = collectCandidates(false);
        GameEvent bankerTurn = new GameEvent();
        bankerTurn.fromSeat = actingSeat;
        bankerTurn.code = 602;
        bankerTurn.hand = candidates;
        players[actingSeat].onMessage(bankerTurn);
    }
    
    /**
     * 该玩家是否有可执行的动作
     * @param seat
     * @return 
     */
    private boolean hasActionFlag(int seat) 
    {
        // True as soon as any of the seat's four flags (win, kong, pung, chow) is 1.
        int i;           
        for (i = 0; i < 4; i++) {
            if (actionFlags[seat][i] == 1) 
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 发牌：每人发handSize张牌，花牌放到亮牌区
     */
    private void dealHands() 
    {
        // Tiles come from drawTile, which honours the reserve at the end of the pile.
        int i, k, j;
        Tile temp = null;
       
        for (i = 0; i < 4; i++) 
        {
            // Each seat gets exactly handSize tiles whose isFlower() is false; flower tiles go
            // to exposed and do not count. Seats are filled one after another, 0 to 3. With 144
            // tiles and 16 held back, 128 can be drawn, and 64 of them go into hands.
            for (k = 0, j = CardGameThread.handSize; k < j;) {
                //摸牌
                temp = drawTile();
                
                //花牌
                if (temp.isFlower()) 
                {
                    players[i].exposed.addElement(temp);
                } 
                else 
                {     
                    //摸了张牌
                    players[i].hand.addElement(temp);
                    k++;
                }
            }
            //排序
            sortHand(players[i].hand);
        }
    }
    
    /**
     * 手牌排序
     * @param tiles 
     */
    public static void sortHand(ObjectList tiles) 
    {        
        // The list is emptied and refilled in place, so callers holding the same ObjectList see
        // the sorted result; a copy holds the tiles meanwhile.
        ObjectList h = tiles.copy();
        tiles.removeAllElements();        
        for (int i = 0; i < h.size(); i++) 
        {
            insertSorted(tiles, (Tile) h.elementAt(i));
        }
    }
    
    /**
     * 按牌号插入到有序列表
     * @param tiles
     * @param t 
     */
    public static void insertSorted(ObjectList tiles, Tile t) 
    {
        for (int i = 0; i < tiles.size(); i++) {
            Tile tt = (Tile) tiles.elementAt(i);
            // The tile goes before the first tile with a strictly higher number, so it follows
            // tiles with an equal number. Inserting 5 into 3,5,7 gives 3,5,5,7 with the new 5
            // second. An empty list, or one with no higher number, gets it appended.
            if (t.number < tt.number) 
            {
                tiles.insertElementAt(t, i);
                return;
            }
        }
        tiles.addElement(t);
    }
  
    /**
     * 从牌堆前端摸一张牌，只剩预留牌时返回null
     * @return 
     */
    private Tile drawTile() 
    {
        // With the default reserve of 16, a pile of 17 gives one more tile and then null. The last
        // 16 tiles are reached only by drawLastTile or by the fallback scan in collectCandidates.
        if (drawPile.size() <= reserveCount) {
            return null;
        }
        
        Tile result = (Tile) drawPile.elementAt(0);
        drawPile.removeElementAt(0);
        return result;
    }
    
    /**
     * 洗牌（随机打乱牌的顺序）
     */
    private void shuffleDeck() 
    {              
        int i;  
        Tile temp2;
        for (i = 0; i < numberOfTiles; i++) 
        {
            // Tiles are created with numbers 1 to numberOfTiles and appended, and the rebuilt list
            // keeps only the first numberOfTiles positions.
            temp2 = new Tile(i + 1);
            drawPile.addElement(temp2);
        }
        Random rand = new Random();
        int[] num = new int[CardGameThread.numberOfTiles];
        for (i = 0; i < CardGameThread.numberOfTiles; i++) {
            num[i] = i;
        }
        int k;
        int j;
        int totalTile;
        // This is a Fisher–Yates shuffle of an index array. Each pass swaps the last unshuffled
        // slot, totalTile, with a random slot from 0 to totalTile. The first pass uses totalTile
        // 143 and k from 0 to 143; the last uses totalTile 1.
        for (i = 0; i < CardGameThread.numberOfTiles - 1; i++) {
            totalTile = CardGameThread.numberOfTiles - i - 1;
            k = Math.abs(rand.nextInt()) % (totalTile + 1);
            j = num[totalTile];
            num[totalTile] = num[k];
            num[k] = j;
        }
        ObjectList drawPile0 = new ObjectList();
        // The pile is rebuilt in shuffled index order and drawPile then refers to the new list.
        for (i = 0; i < CardGameThread.numberOfTiles; i++) {
            drawPile0.addElement(drawPile.elementAt(num[i]));
        }
        drawPile = drawPile0;
    }
    
    /**
     * 洗牌：只打乱前面的牌，最后8张花牌按顺序放在牌堆末尾
     */
    private void shuffleDeckWithFlowers() 
    {
        int i;
        Tile t;
        for (i = 0; i < numberOfTiles; i++) 
        {
            t = new Tile(i + 1);
            drawPile.addElement(t);
        }
        Random rand = new Random();
        // Only the first 144 - 8 = 136 tiles are shuffled, by the same swap scheme as shuffleDeck.
        int[] num = new int[CardGameThread.numberOfTiles - 4 * 2];
        for (i = 0; i < CardGameThread.numberOfTiles - 4 * 2; i++) 
        {
            num[i] = i;
        }
        int k;
        int j;
        int totalTile;
        for (i = 0; i < CardGameThread.numberOfTiles - 4 * 2 - 1; i++)
        {
            totalTile = CardGameThread.numberOfTiles - 4 * 2 - i - 1;
            k = Math.abs(rand.nextInt()) % (totalTile + 1);
            j = num[totalTile];
            num[totalTile] = num[k];
            num[k] = j;
        }
        ObjectList drawPile0 = new ObjectList();
        for (i = 0; i < CardGameThread.numberOfTiles - 4 * 2; i++) {
            drawPile0.addElement(drawPile.elementAt(num[i]));
        }
        drawPile = drawPile0;
        //加入花牌
        for (i = 136; i < CardGameThread.numberOfTiles; i++) 
        {
            t = new Tile(i + 1);
            drawPile.addElement(t);
        }

    }
    
    /**
    * 翻出一张牌，把与它同花色同点数的牌变成花牌，
    * 并让 kind 为4、rank 为7的牌顶替它原来的花色和点数
    */
    private void replaceFlowerTiles() 
    {
        int i;
        // The tile at index 144 - 16 - 2 = 126 of the shuffled pile decides the substitution.
        Tile t = (Tile) drawPile.elementAt(CardGameThread.numberOfTiles - 16 - 2);
        spareIndex = CardGameThread.numberOfTiles - 16 - 4;
        lastTileType = t.typeIndex;
        // If that tile is already category 10, every category-10 tile is marked isSelected with
        // number 0 and nothing else changes. findTile skips tiles marked isSelected.
        if (t.category == 10)     //翻出的牌是花牌
        {
            for (i = 0; i < numberOfTiles; i++) 
            {  
                t = (Tile) drawPile.elementAt(i);
                if (t.category == 10) 
                {
                    t.isSelected = true;
                    t.number = 0;
                }
            }
            return;
        }
        int kind = t.kind;             //花色种类
        int level = t.rank;            //点数
        int category = t.category;      //类型
        int[] number = new int[4];//被替换牌的牌号
        int j = 0;
        // Every tile with the same kind and rank becomes category 10 with number 0 and isSelected
        // set. Its old number is saved in number[], in pile order; the array has room for four.
        for (i = 0; i < numberOfTiles;) 
        {
            t = (Tile) drawPile.elementAt(i);
            if (t.kind == kind && t.rank == level)
            {
                number[j] = t.number;
                t.isSelected = true;
                t.number = 0;
                t.category = 10;
                j++;
            }
            i++;
        }
        j = 0;
        // Each tile with kind 4 and rank 7 then takes the saved kind, rank and category, and the
        // j-th one found takes the j-th saved number. Those tiles therefore sort where the
        // replaced tiles did.
        for (i = 0; i < numberOfTiles;) {
            t = (Tile) drawPile.elementAt(i);
            if (t.kind == 4 && t.rank == 7)
            {
                t.kind = kind;             //花色种类
                t.rank = level;            //点数
                t.category = category;      //类型
                t.number = number[j];
                j++;
            }
            i++;
        }

    }
    
    /**
     * 手牌按类分组
     * @param tiles
     * @return 
     */
    public static ObjectList[] groupByType(ObjectList tiles) 
    {
        int i = 0;
        // There are ten lists, one per category 1 to 10, indexed by category - 1, so a tile's
        // category must lie in that range. Category 10, which replaceFlowerTiles assigns, lands in
        // result[9]. Tiles keep their input order within each list.
        ObjectList[] result = new ObjectList[10];
        do {
            result[i] = new ObjectList();
        } while (++i < 10);
        for (i = 0; i < tiles.size(); i++) 
        {
            Tile t = (Tile) tiles.elementAt(i);
            int ndx = t.category - 1;
            result[ndx].addElement(t);
        }
        return result;
    }
    
    /**
     * 所剩余牌
     * @return 
     */
    public static int remainingTiles() 
    {
        // Only tiles above the reserve are counted, with a floor at 0. Draws from the end that dip
        // into the reserve therefore show 0, not a negative count.
        int result = drawPile.size() - reserveCount;
        return (result < 0) ? 0 : result;
    }
    
    /**
     * 计算各家动作的优先级分
     */
    public static void computeScores() 
    {
        int i;
        int j;
        for (i = 0; i < 4; i++) 
        {
            // The discarding seat's row is left untouched. The other rows are rebuilt from
            // actionFlags, with 0 for any action not flagged.
            if (i == playingSeat) {
                continue;
            }
            
            for (j = 0; j < 4; j++) 
            {
                actionScores[i][j] = 0;
                if (actionFlags[i][j] == 1) {
                    actionScores[i][j] = scoreFor(i, j);
                }
            }
        }
    }
    
    /**
     * 按座位与动作类型给出优先级分
     * @param seat
     * @param type
     * @return 
     */
    public static int scoreFor(int seat, int type) 
    {
        int p = 0;
        int n;
        int b;
        int w;
        // n is previousSeat(playingSeat), the seat advanceTurn makes draw next; b comes after it
        // and w last. A win scores 5, 4 or 3 in that order, so the nearest winner prevails. Kong
        // and pung score 2 for each seat, and chow scores 1 only for n. Example: playingSeat 2
        // gives n 1, b 0 and w 3, so a win by seat 0 scores 4.
        n = previousSeat(playingSeat);
        b = previousSeat(n);
        w = previousSeat(b);
        // If playingSeat is -1, as after advanceTurn, previousSeat gives -2, -3 and -4, no seat
        // matches, and every score is 0.
        if (seat == n) {
            switch (type) {
                case 0:
                    p = 5;
                    break;
                case 1:
                    p = 2;
                    break;
                case 2:
                    p = 2;
                    break;
                case 3:
                    p = 1;
                    break;
            }
        } 
        else if (seat == b) 
        {
            switch (type) 
            {
                case 0:
                    p = 4;
                    break;
                case 1:
                    p = 2;
                    break;
                case 2:
                    p = 2;
                    break;
            }
        } 
        else if (seat == w) {
            switch (type) {
                case 0:
                    p = 3;
                    break;
                case 1:
                    p = 2;
                    break;
                case 2:
                    p = 2;
                    break;
            }
        }
        return p;
    }
    
    /**
     * 其他玩家是否都没有更高的优先级分
     * @param seat
     * @param act 
     * @return 
     */
    private boolean noHigherScore(int seat, int act) 
    {
        // With no pending tile there is nothing to claim, so every claim check fails.
        if (pendingTile == null) {
            return false;
        }
        int i;
        int k;
        for (i = 0; i < 4; i++) {
            for (k = 0; k < 4; k++) 
            {
                // Scores are compared across all action types, and ties allow the claim. A chow
                // worth 1 is refused while another seat holds a pung worth 2, but a pung worth 2
                // passes while another seat holds a kong worth 2.
                if (i != seat && i != playingSeat && actionScores[i][k] > act) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * 优先级分是否全为0
     * @return 
     */
    private boolean noScores() 
    {
        // True only when every entry of the table is 0, as right after clearActions.
        int i;          
        int k;          
        for (i = 0; i < 4; i++) 
        {
            for (k = 0; k < 4; k++) 
            {
                if (actionScores[i][k] > 0) 
                {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * 清除动作标志和优先级分
     */
    public static void clearActions() {
        int i;          
        int k;          
        for (i = 0; i < 4; i++) {
            for (k = 0; k < 4; k++) {
                actionFlags[i][k] = 0;
                actionScores[i][k] = 0;
            }
        }
        // Clearing the actions also puts table key handling back into tile selection, mode 0.
        selectMode = 0;
    }
    
    /**
     * 检查其他玩家能否胡这张牌
     * @param seat
     * @param t
     * @return 
     */
    private boolean checkDiscardClaims(int seat, Tile t) 
    {
        boolean result = false;
        
        // While GameCanvas.isLocked() is true, no seat is flagged and false is returned.
        if (GameCanvas.isLocked()) {
            return result;
        }
        
        for (int i = 0; i < 4; i++) {
            if (i == seat) {
                continue;
            }
            // Only wins are flagged, and earlier flags are not cleared. The hand is copied because
            // isWinningHand adds the tile to the list it gets and sorts it.
            ObjectList t2 = players[i].hand.copy();
            if (isWinningHand(t2, t)) {
                actionFlags[i][0] = 1;
                result = true;
            }
        }
        return result;
    }
    
    /**
     * 检查吃碰杠胡
     * @param seat
     * @param t
     * @return 
     */
    private boolean checkClaims(int seat, Tile t) 
    {
        boolean result = false;
        // All flags and scores are cleared first, so only this tile's claims remain.
        clearActions();
        for (int i = 0; i < 4; i++) 
        {
            if (i == seat) {
                continue;
            }
            // The lock test does not depend on i. While either lock value is set, no seat is
            // flagged and the method returns false.
            if (lockSeat != -1 || lockCode != -1) {
                continue;
            }
            ObjectList t2 = players[i].hand.copy();
            if (isWinningHand(t2, t)) {
                actionFlags[i][0] = 1;
                result = true;
            }
            if (players[i].canKong(t)) {
                actionFlags[i][1] = 1;
                result = true;
            }
            if (players[i].canPung(t)) {
                actionFlags[i][2] = 1;
                result = true;
            }
            // Chow is offered only to previousSeat(seat), the seat that would draw next.
            if (i == previousSeat(seat) && players[i].canChow(t)) {
                actionFlags[i][3] = 1;
                result = true;
            }
        }
        return result;
    }
    
    /**
     * 检查胡牌
     * @param t2
     * @param t
     * @return 
     */
    public static boolean isWinningHand(ObjectList t2, Tile t) {
        int i;  
        ObjectList[] groups;//按类型分组的牌
        int k = 0, q = 0;
        // The tile is added only when the list is one short of a complete hand (size % 3 == 1),
        // for example 16 + 1 = 17. With a null tile or a 17-tile list, the list is tested as it
        // is. t2 is changed, so callers pass a copy.
        if (t != null && t2.size() % 3 == 1) {
            t2.addElement(t);
        }
        sortHand(t2); //排序
        groups = groupByType(t2);
        // Each category group must hold a multiple of three tiles, except exactly one group
        // holding one pair more (size % 3 == 2). A remainder of 1 anywhere, or zero or two pair
        // groups, fails. Example: groups of 5, 6 and 6 pass, with the pair in the group of 5.
        do {
            i = groups[k].size() % 3;
            if (i == 2) {
                if (++q > 1) {
                    return false;
                }
            } else if (i != 0) {
                return false;
            }
        } while (++k < 10);
        if (q == 0) {
            return false;
        }
        k = 0;
        // Only groups 0 to 2 are then split into melds; groups 3 to 9 are checked by size alone.
        do {
            if (!canFormSets(groups[k])) {
                return false;
            }
        } while (++k < 3);
        return true;
    }
    
    /**
     * 判断一组牌能否组成面子（有将牌时先去掉一对）
     * @param t
     * @return 
     */
    private static boolean canFormSets(ObjectList t) {
        int i, k;
        // With a pair present, each rank 1 to 9 is tried as the pair. removePair drops at most two
        // tiles of that rank, so a rank held once leaves a size not divisible by 3 and is skipped.
        // Example: ranks 1,1,2,3,4 with k = 1 leave 2,3,4, a sequence.
        if (t.size() % 3 == 2) {
            k = 1;
            do {
                i = removePair(t, k).size();
                if (i % 3 == 0 && canFormMelds(removePair(t, k))) {
                    return true;
                }
            } while (++k < 10);
            return false;
        }
        return canFormMelds(t);
    }
    
    /**
     * 排除对子
     * @param t
     * @param k
     * @return 
     */
    private static ObjectList removePair(ObjectList t, int k) 
    {
        ObjectList result = new ObjectList();
        int j, i = 0;
        Tile t3;
        j = 0;
        // The first two tiles of rank k are left out and all others kept in order; with fewer than
        // two matches, fewer tiles are removed.
        for (i = 0; i < t.size(); i++) 
        {
            t3 = (Tile) t.elementAt(i);
            if (j < 2 && t3.rank == k) {
                j++;
                continue;
            }
            result.addElement(t3);
        }
        return result;
    }
    
    /**
     * 判断牌能否全部组成刻子或顺子
     * @param t
     * @return 
     */
    public static boolean canFormMelds(ObjectList t) {
        boolean result = false;
        // An empty list is the base case. The leading tile must start a triplet or a sequence: the
        // triplet removal is tried first, then the sequence removal, each followed by a recursive
        // check. A removal that took fewer than three tiles leaves a size that is not a multiple
        // of three and is not followed. Example: 1,1,1,2,3,4 loses the triplet, then 2,3,4, and
        // ends empty.
        if (t.size() == 0) {
            return true;
        }
        ObjectList tt = removeFirstMeld(t);
        if (tt.size() % 3 == 0) {
            result = canFormMelds(tt);
        }
        if (!result) {
            tt = removeSequence(t);
            if (tt.size() % 3 == 0) {
                result = canFormMelds(tt);
            }
        }
        return result;
    }
    
    /**
     * 去掉第一张牌及紧随其后与它相同的最多两张牌
     * @param t
     * @return 
     */
    public static ObjectList removeFirstMeld(ObjectList t) {
        // This works on a copy, so t is unchanged. It removes the first tile and up to two
        // following tiles for which isSameTile holds; t must not be empty.
        ObjectList result = t.copy();
        Tile t2 = (Tile) result.firstElement();
        result.removeElementAt(0);
        if (result.size() > 0 && ((Tile) result.firstElement()).isSameTile(t2)) {
            result.removeElementAt(0);
            if (result.size() > 0 && ((Tile) result.firstElement()).isSameTile(t2)) {
                result.removeElementAt(0);
            }
        }
        return result;
    }
    
    /**
     * 去掉第一张牌及与它连续的最多两张牌（顺子）
     * @param t
     * @return 
     */
    public static ObjectList removeSequence(ObjectList t) 
    {
        ObjectList result = t.copy();
        // n is the next rank needed. The scan runs over the original list and removes from the
        // copy the first tile of rank n, then of n + 1, up to two tiles, stopping early when a
        // higher rank appears. Example: 2,2,3,4 removes a 2, then 3 and 4, leaving one 2; 2,4,5
        // removes only the 2 and returns two tiles, which canFormMelds rejects by size.
        int i, n = ((Tile) t.firstElement()).rank + 1;
        result.removeElementAt(0);
  
        Tile t2;
        int k = 0;
        for (i = 0; i < t.size() && k < 2; i++) 
        {
            t2 = (Tile) t.elementAt(i);
            
            if (t2.rank == n) 
            {
                n++;
                k++;
                result.removeElement(t2);
            } else if (t2.rank > n) {
                return result;
            }
        }
        return result;
    }
    
    /**
     * 上家计算
     * @param Seat
     * @return 
     */
    public static int previousSeat(int Seat) 
    {
        // Turn order counts down here: advanceTurn passes play to previousSeat, so after seat 2
        // come 1, then 0, then 3.
        if (Seat == 0) {
            return 3;
        }
        return Seat - 1;
    }
    
    /**
     * 下家计算
     * @param Seat
     * @return 
     */
    private int nextSeat(int Seat) {
        // Counts up and wraps 3 back to 0, the opposite of previousSeat.
        if (Seat == 3) {
            return 0;
        }
        return Seat + 1;
    }
    
    /**
     * 找指定类型的牌
     * @param tiles
     * @param category
     * @param level
     * @return 
     */
    public static Tile findTile(ObjectList tiles, int category,
            int level) {
        Tile t;
        for (int i = 0; i < tiles.size(); i++) {
            t = (Tile) tiles.elementAt(i);
            // Tiles marked isSelected, such as those replaceFlowerTiles turns into flowers, are
            // skipped. The first match in list order is returned, or null when there is none.
            if (!t.isSelected && t.category == category && t.rank == level) {
                return t;
            }
        }
        return null;
    }
    
    /**
     * 筛选出同类的牌
     * @param tiles
     * @param t
     * @return 
     */
    public static ObjectList filterMatching(ObjectList tiles,
            Tile t) {
        ObjectList result = new ObjectList();
        Tile t2;
        // The result is a new list in input order, empty when nothing matches.
        for (int i = 0; i < tiles.size(); i++) {
            t2 = (Tile) tiles.elementAt(i);
            if (t2.hasSameCategory(t)) {
                result.addElement(t2);
            }
        }
        return result;
    }
    
    /**
     * 从第n张起收集与指定牌相同的连续一段牌
     * @param tiles
     * @param t
     * @param n
     * @return 
     */
    public static ObjectList collectSequence(ObjectList tiles,
            Tile t, int n) {
        ObjectList result = new ObjectList();
        Tile t2;
        int i, k = tiles.size();
        // Tiles before the first match are skipped, and once a run has started, the first
        // differing tile ends it. Example: for a 3 in 1,2,3,3,5,3 from index 0, the result is the
        // two 3s at indices 2 and 3, not the last one.
        for (i = n; i < k; i++) {
            t2 = (Tile) tiles.elementAt(i);
            if (t.isSameTile(t2)) {
                result.addElement(tiles.elementAt(i));
            } else if (!result.isEmpty()) {
                return result;
            }
        }
        return result;
    }
    
    /**
     * 生成消息
     * @param code
     * @param t
     * @return 
     */
    public static Hashtable buildMessage(int code, Tile t) 
    {
        // Hashtable refuses null values, so t must not be null here.
        Hashtable result = new Hashtable();
        result.put("type", new Integer(code));
        result.put("card", t);
        return result;
    }
    
    /**
     * 根据人玩家的动作标志更新可选动作，并把光标放到第一个可选动作上
     */
    public static void updateSelectableActions() 
    {
        int i;
        // Slots 0 to 3 mirror seat 0's flags; slot 4, pass, is left as it is.
        for (i = 0; i < 4; i++) {
            selectableActions[i] = (actionFlags[0][i] == 1);
        }
        // The cursor goes to the first flagged action in the order win, kong, pung, chow. With no
        // flag set, selectIndex is left unchanged.
        for (i = 0; i < 4; i++) {
            if (actionFlags[0][i] == 1) {
                GameCanvas.selectIndex = i;
                break;
            }
        }
    }
    
    /**
     * 在可选动作间循环移动光标
     * @param arrowKey 
     */
    private void moveActionCursor(int arrowKey) 
    {
        for (;;) 
        {            
            // There are five slots, 0 to 4, and stepping past either end wraps: right from 4 gives
            // 0, and left from 0 gives 4.
            GameCanvas.selectIndex += arrowKey;
            if (GameCanvas.selectIndex >= 5) 
                GameCanvas.selectIndex = 0;
            if (GameCanvas.selectIndex < 0) 
                GameCanvas.selectIndex = 4;
            
            // The loop ends because slot 4 (pass) is never cleared by clearSelectable or
            // updateSelectableActions, so at least one slot is always selectable.
            if (selectableActions[GameCanvas.selectIndex] == true) {
                break;
            }
        }
    }
    
    /**
     * 清除可选动作（跳过一项保持可选）
     */
    private void clearSelectable() {
        // len is length - 1, so slots 0 to 3 are cleared and the pass slot stays selectable.
        int i, len = selectableActions.length - 1;
        for (i = 0; i < len; i++) {
            selectableActions[i] = false;
        }
        selectMode = 0;
    }
    
    /**
     * 执行人玩家选中的吃碰杠胡动作
     * @param action 
     */
    private void performAction(int action) 
    {
        int which;
        Tile t;

        // A choice other than pass whose flag is no longer set only clears highlights and returns
        // to tile selection.
        if (action != 4 && actionFlags[0][action] != 1) {
            clearSelection();
            selectMode = 0;
            return;
        }
        switch (action) {
            case 0: //胡



                // which tells declareWin how the win came: 2 with no pending tile (self-draw), 3
                // when the pending tile came from an added kong, and 1 for a discard. These values
                // match claimType in event 507.
                which = pendingTile == null ? 2 : (pendingTile.fromKong ? 3 : 1);
                players[0].declareWin(pendingTile, which);
                selectMode = 0;
                break;
            case 1: //杠


                // With a single kong option the kong is made at once and the selected tile's
                // highlight is dropped. With several options, mode 3 lets the player choose with
                // left and right.
                if (players[0].options.size() == 1) {
                    t = players[0].cardAt(0);
                    int index = players[0].typeAt(0);
                    if (t != null) {
                        players[0].kong(t, index);
                    }
                    if (selectedTile != null) {
                        selectedTile.isHighlighted = false;
                        selectedTile = null;
                    }
                    selectMode = 0;
                } else {
                    selectMode = 3;
                    clearSelection();
                }
                break;
            case 2: //碰

                if (pendingTile != null) {
                    players[0].pung(pendingTile);
                }
                selectMode = 0;
                break;
            case 3: //吃


                // With one chow candidate, it is used directly. With several, mode 2 starts on
                // candidate 0 if present, else 1, and highlights that candidate's tiles at
                // positions 1 and 2. With none, nothing happens and selectMode stays 0 from
                // clearSelectable.
                which = countOpenGroups();
                if (which == 1) {
                    for (int i = 0; i < 3; i++) {
                        if (players[0].sequenceCandidates[i] != null) {
                            players[0].chow(pendingTile, i);
                            break;
                        }
                    }
                    selectMode = 0;
                } else if (which > 1) {
                    selectMode = 2;
                    clearSelection();
                    if (players[0].sequenceCandidates[0] != null) {
                        GameCanvas.selectIndex = 0;
                    } else {
                        GameCanvas.selectIndex = 1;
                    }
                    players[0].sequenceCandidates[GameCanvas.selectIndex][1].isHighlighted = true;
                    players[0].sequenceCandidates[GameCanvas.selectIndex][2].isHighlighted = true;
                }
                break;
            case 4: //跳过
                selectMode = 0;
                // Passing is reported only while a tile is pending.
                if (pendingTile != null) {
                    players[0].pass(pendingTile);
                }
                break;
        }
    }
    
    /**
     * 事件队列入队， 一个事件信息入队
     * @param e 
     */
    public static synchronized void enqueueEvent(GameEvent e) 
    {
        // Both the method lock and queueLock guard the append; processEvents takes queueLock when
        // it removes a handled event.
        synchronized (queueLock) {
            eventQueue.addElement(e);
        }
    }
    
    /**
     * 游戏事件处理：依次处理队列中的出牌、吃碰杠胡、跳过事件
     */
    private void processEvents() 
    {        
        // Events are handled in arrival order and removed only after handling. An event added
        // while another is being handled is therefore processed in the same call before it
        // returns.
        while (eventQueue.size() > 0) 
        {
            GameEvent e = (GameEvent) eventQueue.firstElement();
            switch (e.code) {
                case 501: // 出牌
                    // A discard resets kong and cursor state, records the discarding seat and
                    // tile, and plays its sound. It then either offers claims through 609 to the
                    // flagged seats or, when nobody can claim, passes the turn at once.
                    kongSeat = -1;
                    tileCursor = -1;
                    cursorSeat = -1;
                    playSeat = -1;
                    playingSeat = e.fromSeat;
                    pendingTile = e.tile;
                    playSound(501, seatVoices[e.fromSeat], e.tile.typeIndex);
                    if (checkClaims(e.fromSeat, e.tile)) {
                        computeScores();//计算吃碰杠胡的优先级分
                        notifyOthers(playingSeat, pendingTile);

                    } else {//其他人都没有动作
                        advanceTurn();
                    }                    
                    break;
                case 503://吃
                    // A claim counts only while its tile, compared by number, is still the pending
                    // one.
                    if (pendingTile != null && pendingTile.number == e.tile.number)
                    {
                        int chowScore = actionScores[e.fromSeat][3];
                        // The claim is dropped without any reply if another seat holds a higher
                        // score. Otherwise the claimer becomes the acting seat and is sent a 601
                        // event.
                        if (noHigherScore(e.fromSeat, chowScore)) //没有更高优先级的动作
                        {
                            playSound(503, seatVoices[e.fromSeat], 34);
                            actingSeat = e.fromSeat;
                            players[e.fromSeat].chowAt(e.tile, e.claimType);
                            GameEvent te = new GameEvent();
                            te.code = 601;
                            players[e.fromSeat].onMessage(te);
                        }
                    } else {
                        // A chow for a tile that is no longer pending only clears seat 0's
                        // highlights.
                        clearSelection();
                    }
                    break;
                case 504://碰
                    if (pendingTile != null && pendingTile.number == e.tile.number) {
                        int pungScore = actionScores[e.fromSeat][2];
                        if (noHigherScore(e.fromSeat, pungScore)) {
                            playSound(504, seatVoices[e.fromSeat], 35);
                            actingSeat = e.fromSeat;
                            players[e.fromSeat].claimPung(e.tile);//碰
                            GameEvent te = new GameEvent();
                            te.code = 601;
                            players[e.fromSeat].onMessage(te);
                        }
                    }
                    break;
                case 505: // 杠
                    // claimType 1 kongs a discard, with the same tile and priority checks as pung.
                    // The replacement comes from the end of the pile.
                    if (e.claimType == 1) {//明杠
                        if (pendingTile != null
                                && pendingTile.number == e.tile.number) {
                            int kongScore = actionScores[e.fromSeat][1];
                            if (noHigherScore(e.fromSeat, kongScore)) {
                                playSound(505, seatVoices[e.fromSeat], 36);

                                actingSeat = e.fromSeat;
                                players[e.fromSeat].claimKong(e.tile,
                                        e.claimType);

                                //从牌堆尾部补牌
                                ObjectList candidates = collectCandidates(true);
                                GameEvent te = new GameEvent();
                                te.fromSeat = e.fromSeat;
                                te.code = 602;
                                te.hand = candidates;
                                players[e.fromSeat].onMessage(te);
                            }
                        }
                    } else if (e.claimType == 2) {//暗杠
                        // A concealed kong skips the tile and priority checks and goes straight to
                        // the replacement draw.
                        playSound(505, seatVoices[e.fromSeat], 36);
                        actingSeat = e.fromSeat;
                        players[e.fromSeat].claimKong(e.tile, e.claimType);

                        //从牌堆尾部补牌
                        ObjectList candidates = collectCandidates(true);

                        GameEvent te = new GameEvent();
                        te.fromSeat = e.fromSeat;
                        te.code = 602;
                        te.hand = candidates;

                        players[e.fromSeat].onMessage(te);
                    } // 插杠
                    else if (e.claimType == 3) {
                        playSound(505, seatVoices[e.fromSeat], 36);
                        // An added kong first asks whether any other seat wins on the added tile.
                        // kongSeat records who added it, so a robbing win (507, type 3) can name
                        // that seat.
                        kongSeat = e.fromSeat;
                        if (checkDiscardClaims(e.fromSeat, e.tile)) {
                            // 有人能抢杠胡：把插杠的牌当作打出的牌
                            playingSeat = e.fromSeat;
                            pendingTile = e.tile;
                            // fromKong marks the tile so advanceTurn keeps it off the discard pile
                            // and a final pass completes the kong instead of passing the turn.
                            pendingTile.fromKong = true;
                            computeScores();
                            notifyOthers(playingSeat, pendingTile);
                        } else {
                            actingSeat = e.fromSeat;
                            players[e.fromSeat].claimKong(e.tile, e.claimType);

                            //从牌堆尾部补牌
                            ObjectList candidates = collectCandidates(true);
                            GameEvent te = new GameEvent();
                            te.fromSeat = e.fromSeat;
                            te.code = 602;
                            te.hand = candidates;

                            players[e.fromSeat].onMessage(te);
                        }
                    }
                    break;
                case 506:
                    //有动作的玩家确认跳过
                    if (pendingTile != null
                            && pendingTile.number == e.tile.number) 
                    {
                        // A pass clears only the passing seat's flags and scores; the other seats
                        // keep theirs for the checks below.
                        int i;
                        boolean hasAnyAction = false;

                        for (i = 0; i < 4; i++) {
                            actionScores[e.fromSeat][i] = 0; // reset scores
                            actionFlags[e.fromSeat][i] = 0; // reset flags
                        }

                        // 重新判断还有无人有动作
                        for (i = 0; i < 4; i++) {
                            if (i != playingSeat && i != e.fromSeat) {
                                for (int j = 0; j < 4; j++) {
                                    if (actionFlags[i][j] == 1) {
                                        hasAnyAction = true;
                                    }
                                }
                            }
                        }

                        // When no other seat still holds a flag, a kong tile completes the kong
                        // with a replacement from the pile end, and any other tile passes the
                        // turn.
                        if (!hasAnyAction)
                        {
                            //插杠后无人抢杠，完成插杠
                            if (pendingTile.fromKong) {
                                actingSeat = playingSeat;                                
                                players[actingSeat].claimKong(pendingTile, 3);
                                //从牌堆尾部补牌
                                ObjectList candidates = collectCandidates(true);
                                GameEvent te = new GameEvent();
                                te.fromSeat = playingSeat;
                                te.code = 602;
                                te.hand = candidates;
                                players[actingSeat].onMessage(te);
                            }
                            else {
                                advanceTurn();
                            }


                        } //还有其他玩家有动作，重新通知
                        else {
                            for (i = 0; i < 4; i++) {
                                if (i != playingSeat && i != e.fromSeat) {
                                    for (int j = 0; j < 4; j++) {
                                        if (actionFlags[i][j] == 1) {
                                            GameEvent te = new GameEvent();
                                            // As in notifyOthers, fromSeat carries the discarding
                                            // seat; the message goes to players[i].
                                            te.fromSeat = playingSeat;
                                            te.tile = e.tile;
                                            te.code = 609;
                                            players[i].onMessage(te);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 507:
                    // claimType 1 wins on a discard, 2 on a self-draw (no tile, no priority
                    // check), 3 by robbing a kong, with kongSeat passed as the source seat.
                    if (e.claimType == 1) //点炮胡
                    {
                        if (pendingTile != null
                                && pendingTile.number == e.tile.number) 
                        {
                            // noHigherScore again decides between competing claims on the same
                            // tile.
                            int winScore = actionScores[e.fromSeat][0];
                            if (noHigherScore(e.fromSeat, winScore)) 
                            {
                                playSound(507, seatVoices[e.fromSeat], 37);
                                actingSeat = e.fromSeat;
                                players[e.fromSeat].endHand(e.tile,
                                        1, playingSeat);
                            }
                        }
                    } else if (e.claimType == 2) {//自摸
                        playSound(507, seatVoices[e.fromSeat], 37);
                        actingSeat = e.fromSeat;
                        // endHand's third argument names the seat that gave the tile: the
                        // discarder, -1 for a self-draw, or kongSeat.
                        players[e.fromSeat].endHand(null, 2, -1);

                        //抢杠
                    } else if (e.claimType == 3) 
                    {
                        if (pendingTile != null && pendingTile.number == e.tile.number) //抢杠
                        {
                            int winScore = actionScores[e.fromSeat][0];
                            if (noHigherScore(e.fromSeat, winScore)) {
                                playSound(507, seatVoices[e.fromSeat], 37);
                                actingSeat = e.fromSeat;
                                players[e.fromSeat].endHand(e.tile, 3, kongSeat);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            synchronized (queueLock) 
            {
                //处理完后将其从事件队列中删除
                eventQueue.removeElementAt(0);
            }
        }
    }
    
    /**
     * 吃碰杠通知 
     * @param playingSeat
     * @param currentTile 
     */
    private void notifyOthers(int playingSeat, Tile currentTile) 
    {
        //通知吃碰杠玩家
        for (int i = 0; i < 4; i++) {
            // The discarder never gets a 609 for its own tile.
            if (i == playingSeat) {
                continue;
            }

            // A seat gets at most one 609 per call, however many flags it holds.
            boolean hasAnyAction = false;

            // 判断该玩家有无动作
            for (int j = 0; j < 4; j++) {
                if (actionFlags[i][j] == 1) {
                    hasAnyAction = true;
                }
            }
            //有动作就通知
            if (hasAnyAction) {
                GameEvent te = new GameEvent();
                // 609 goes only to seats holding at least one flag. fromSeat carries the discarder,
                // not the recipient.
                te.fromSeat = playingSeat;
                te.tile = currentTile;
                te.code = 609;
                players[i].onMessage(te);
            }
        }
    }
    
    /**
     * 轮到下家摸牌，牌摸完则流局
     */
    private void advanceTurn() 
    {
        // While GameCanvas.isCovered() is true, the turn does not advance, and pendingTile and
        // playingSeat stay as they are.
        if (GameCanvas.isCovered()) {
            return;
        }

        canvas.repaint();
        canvas.serviceRepaints();
        // The pause shortens as aiLevel rises: level 1 waits 900 ms, level 4 waits 300 ms and
        // level 5 waits 100 ms.
        sleep(1100 - aiLevel * 200);

        //打出的牌不是插杠牌时放入弃牌区
        if (pendingTile != null && !pendingTile.fromKong) {
            // Only tiles that did not come from an added kong go onto the discard pile.
            discardPile.addElement(pendingTile);//弃牌区
        }

        // Play passes to previousSeat. The pending tile is cleared before drawing, so no later
        // claim event can match it.
        actingSeat = previousSeat(playingSeat);
        pendingTile = null;
        playingSeat = -1;

        ObjectList candidates = collectCandidates(false);//从牌堆前端摸牌
        // An empty draw ends the round as a draw game. targetSeat -1 makes rotateDealer keep the
        // dealer, and screen 37 follows.
        if (candidates.size() == 0) //流局
        {
            roundEnded = true;
            drawGame = true;
            targetSeat = -1;
            GameCanvas.screen = 37;
        } 
        else 
        {
            GameEvent te = new GameEvent();
            te.fromSeat = actingSeat;
            te.code = 602;
            te.hand = candidates;
            players[actingSeat].onMessage(te);
        }
    }
    
    /**
     * 摸牌：连续摸到花牌时继续摸，直到摸到一张非花牌
     * 杠后补牌时从牌堆尾部摸 - true
     * @param flag
     * @return 
     */
    private ObjectList collectCandidates(boolean flag) 
    {
        // Draws until a tile whose isFlower() is false. The returned list holds any flower tiles
        // first and the playable tile last. An empty list means nothing could be drawn, which
        // advanceTurn treats as a draw game.
        ObjectList result = new ObjectList();
        Tile t = null;
        int done = 0;//退出flag
        int i, n;
        while (done == 0) {
            // flag true draws from the end with no reserve check; false draws from the front and
            // stops at the reserve.
            if (flag) {
                t = drawLastTile();
            } else {
                t = drawTile();
            }
            if (t == null) //牌堆已摸完
            {
                // When the pile runs out right after a flower, the whole pile, reserve included,
                // is scanned for the first non-flower tile, which is taken. If the very first draw
                // fails, the list stays empty.
                if (result.size() > 0 && ((Tile) result.lastElement()).isFlower()) {
                    t = null;
                    n = drawPile.size();
                    for (i = 0; i < n; i++) {
                        t = (Tile) drawPile.elementAt(i);
                        if (!t.isFlower()) {
                            break;
                        }
                    }
                    if (t != null) {
                        drawPile.removeElement(t);
                        result.addElement(t);
                    }
                }
                done = 1;
            } else {
                result.addElement(t);
                if (!t.isFlower()) {
                    done = 1;
                }
            }

        }

        return result;
    }

    /**
     * 从牌堆尾部摸一张牌
     * @return 
     */
    private Tile drawLastTile() {
        // reserveCount is ignored here, so kong replacements can draw from the reserved tiles.
        if (drawPile.size() <= 0) {
            return null;
        }

        Tile t = (Tile) drawPile.lastElement();
        drawPile.removeElement(t);
        return t;
    }
    
    /**
    * 计算可吃组数
    * @return 
    */
    public static int countOpenGroups() {
        // Counts the non-null entries among seat 0's three chow candidates, or returns 0 when the
        // array is null.
        if (players[0].sequenceCandidates == null) {
            return 0;
        }

        int n = 0;
        for (int i = 0; i < 3; i++) {
            if (players[0].sequenceCandidates[i] != null) {
                n++;
            }
        }
        return n;
    }
    
    /**
     * 事件名称
     * @param action
     * @return 
     */
    public static String actionName(int action) 
    {
        // Codes 5xx are actions a seat takes and 6xx are notices sent to seats. Any other code
        // gets a label carrying its number.
        String result = "";
        switch (action) {
            //打出一张牌
            case 501:
                result = " DO_PLAY_CARD";
                break;
            case 601:
                result = " NOTIFY_PLAY_CARD";
                break;
            // 摸牌
            case 502:
                result = " DO_PICK_CARD";
                break;
            case 602:
                result = " NOTIFY_PICK_CARD";
                break;
            // 吃牌
            case 503:
                result = " DO_EAT_CARD";
                break;
            // 碰牌
            case 504:
                result = " DO_PONG_CARD";
                break;
            // 杠牌
            case 505:
                result = " DO_GUNG_CARD";
                break;
            // 胡牌
            case 507:
                result = " DO_HU_CARD";
                break;
            // 跳过
            case 506:
                result = " DO_PASS_CARD";
                break;
            case 608:
                result = " NOTIFY_WAIT_CARD";
                break;
            case 609:
                result = " NOTIFY_DO_ACTION";
                break;
            case 606:
                result = " NOTIFY_PASS_CARD";
                break;

            default:
                result = "UNKNOW ACTION = " + action;
                break;
        }

        return result;
    }

    /**
     * 在可吃的组合间移动选择
     * @param offset 
     */
    private void moveSelection(int offset) 
    {
        // The old candidate's highlight is cleared first. Each step tries the neighbour in the
        // chosen direction and, if that slot is null, takes the remaining one. With at least two
        // candidates, which performAction requires before mode 2, this always lands on a non-null
        // entry. Example: with candidates 0 and 2, right from 0 finds slot 1 null and moves to 2.
        players[0].sequenceCandidates[GameCanvas.selectIndex][1].isHighlighted = false;
        players[0].sequenceCandidates[GameCanvas.selectIndex][2].isHighlighted = false;

        if (offset == -1) {
            if (GameCanvas.selectIndex == 0) {

                if (players[0].sequenceCandidates[2] != null) {
                    GameCanvas.selectIndex = 2;
                } else {
                    GameCanvas.selectIndex = 1;
                }
            } else if (GameCanvas.selectIndex == 1) {
                if (players[0].sequenceCandidates[0] != null) {
                    GameCanvas.selectIndex = 0;
                } else {
                    GameCanvas.selectIndex = 2;
                }
            } else if (GameCanvas.selectIndex == 2) {
                if (players[0].sequenceCandidates[1] != null) {
                    GameCanvas.selectIndex = 1;
                } else {
                    GameCanvas.selectIndex = 0;
                }
            }
        } else if (offset == 1) {
            if (GameCanvas.selectIndex == 0) {
                if (players[0].sequenceCandidates[1] != null) {
                    GameCanvas.selectIndex = 1;
                } else {
                    GameCanvas.selectIndex = 2;
                }
            } else if (GameCanvas.selectIndex == 1) {
                if (players[0].sequenceCandidates[2] != null) {
                    GameCanvas.selectIndex = 2;
                } else {
                    GameCanvas.selectIndex = 0;
                }
            } else if (GameCanvas.selectIndex == 2) {
                if (players[0].sequenceCandidates[0] != null) {
                    GameCanvas.selectIndex = 0;
                } else {
                    GameCanvas.selectIndex = 1;
                }
            }
        }

        players[0].sequenceCandidates[GameCanvas.selectIndex][1].isHighlighted = true;
        players[0].sequenceCandidates[GameCanvas.selectIndex][2].isHighlighted = true;
    }

    /**
     * 移动选项光标
     * @param offset 
     */
    private void moveCursor(int offset) {
        // Wraps within players[0].options: past the end to 0, and below 0 to the last option.
        GameCanvas.selectIndex += offset;
        if (GameCanvas.selectIndex >= players[0].options.size()) {
            GameCanvas.selectIndex = 0;
        }
        if (GameCanvas.selectIndex < 0) {
            GameCanvas.selectIndex = players[0].options.size() - 1;
        }
    }

    /**
     * 在屏幕上短暂展示一张牌并播放音效
     * @param t 
     */
    public void showClaimedTile(Tile t) {
        // The tile is shown by a synchronous repaint, then the caller's thread sleeps 500 ms
        // before clearing it. While it is set, seat 0 cannot discard.
        claimedTile = t;
        canvas.repaint();
        canvas.serviceRepaints();
        playSound(2023, 0, 38);
        sleep(500);
        claimedTile = null;
    }

    /**
     * 游戏重置，数据重置
     */
    private void resetGame() 
    {        
        // Only per-round state is cleared; dealer, winds, roll counts, settings and seatScores are
        // kept. This must run after rotateDealer, which still reads targetSeat.
        for (int i = 0; i < 4; i++) {
            players[i].reset();
        }
        drawPile.removeAllElements();
        discardPile.removeAllElements();
        flowerEnding = -1;
        kongSeat = -1;
        flowerOpponent = -1;
        flowerSeat = -1;
        targetSeat = -1;
        playSeat = -1;
        playingSeat = -1;
        lockSeat = -1;
        lockCode = -1;
        selectMode = 0;
        tileCursor = -1;
        cursorSeat = -1;
        pendingTile = null;
        claimedTile = null;
        selectedTile = null;
        roundEnded = false;
        // Events still queued from the old round are dropped.
        eventQueue.removeAllElements();
        drawGame = false;       //流局
    }
    
    /**
     * 轮换庄家方法：和牌者不是庄家且不是流局时，庄家轮换
     */
    private void rotateDealer() 
    {
        //庄家和牌或流局，连庄
        if (targetSeat == dealerSeat || targetSeat == -1) 
        {
            // A dealer win or a draw game (targetSeat -1) keeps the dealer. dealerRepeats counts
            // these repeats and drops to 0 on the next rotation.
            dealerRepeats++;
        }
        else 
        {
            dealerRepeats = 0;
            // Otherwise the dealer moves to previousSeat, the same way turns pass, and the winds
            // follow the new dealer.
            dealerSeat = previousSeat(dealerSeat);//轮换庄
            rollCount++;
            setWinds();
            
            // Every fourth rotation advances the round wind. When rollCount goes from 3 to 4,
            // windRound goes from 0 to 1.
            if (rollCount % 4 == 0) 
            {
                windRound = (windRound + 1) % 4;
            }
            //轮满16次后重新定庄
            if (rollCount == 16) 
            {
                // At 16 rotations the count restarts, a random dealer is drawn and targetSeat is
                // set to 0. Since 16 % 4 is 0, the round wind has already moved on just above, for
                // example from 3 back to 0.
                rollCount = 0;
                targetSeat = 0;
                dealerSeat = Math.abs(new Random().nextInt()) % 4;
                setWinds();
            }
        }

    }

    /**
     * 帮助和说明文字
     * @param i
     * @return 
     */
    private String getHelpText(int i) {
        // Text 1 backs screen 16, text 3 screen 17 and text 2 screen 19. Any other value returns
        // an error message containing the value.
        switch (i) {
            case 2: {
                return "      毫不迟疑，加入“示例俱乐部”，即刻获赠示例工作室最火游戏！"
                        + "每月送出一部游戏手机，更可能全年玩免费游戏哦！"
                        + "详见︰\n" + "手机网址︰\n" + "play.games.example\n"
                        + "互联网站︰\n" + "play.games.example\n\n" + "最劲精品推介\n" + "*王牌小兵系列*︰\n"
                        + "正义之矛\n" + "3D坦克大战\n" + "3D机甲特勤\n" + "3D特种精英\n"
                        + "火星任务\n" + "敌后武工队\n" + "王牌小兵\n" + "*坏企鹅系列*︰\n"
                        + "3D光子隧道\n" + "泰坦尼克\n" + "极地运动家\n" + "太空骇客\n"
                        + "炼狱魔龙\n" + "冰岛惊魂\n" + "坏企鹅\n" + "坏企鹅II\n" + "*西游三部曲*︰"
                        + "\n悟空传\n" + "*双人对战*︰\n" + "楚汉争霸\n" + "*十三姨探案系列*︰\n"
                        + "孤岛迷案\n" + "*角色扮演*︰\n" + "魔龙传奇\n" + "*恶搞游戏*︰\n"
                        + "魔兔之月\n" + "*益智游戏*︰\n" + "千里走单骑\n\n" + "尽在梦网百宝箱︰\n"
                        + "Wap地址︰\n" + "mbox.monternet.com\n"
                        + "Web地址︰\n" + "www.monternet.com\n\n" + "*敬请期待*︰\n"
                        + "七彩瀑传说\n" + "海洋之光\n" + "水浒战纪\n" + "动物列车\n"
                        + "魔鬼教官\n" + "俏食神\n" + "火眼金\u696e";
            }
            case 3: {
                return "*基本规则*\n"
                        + "    玩家初始分数为2000，牌局底分50，每台20分。\n"
                        + "*台数计算规则*\n" + "连N拉N 2N台\n" + "庄家一台\n" + "自摸一台\n" + "门清一台\n"
                        + "门清自摸三台\n" + "天胡二十四台\n" + "地胡十六台\n" + "人胡八台\n" + "大四喜十六台\n"
                        + "小四喜八台\n" + "大三元八台\n" + "小三元四台\n" + "五暗刻八台\n" + "四暗刻五台\n"
                        + "三暗刻二台\n" + "字一色十二台\n" + "清一色八台\n" + "混一色四台\n" + "踫踫胡四台\n"
                        + "大平胡四台\n" + "全求人二台\n" + "抢杠胡一台\n" + "海底捞月一台\n" + "河底摸鱼一台\n"
                        + "花杠一台\n" + "三元牌一台\n" + "花一台\n" + "圈风牌一台\n" + "门风牌一台\n"
                        + "七抢一八台\n" + "八仙过海八台\n" + "杠上开花一台\n";
            }
            case 1: {
                return "*操作指南*\n" + "按上下左右键选择；\n" + "按确定键选定操作；\n" + "按９键看花牌和所有桌面牌。\n\n"
                        + "开发商：示例工作室\n" + "服务电话：\n" + "0000-0000000\n" + "000000000000\n"
                        + "服务邮箱：\n" + "service@games.example";
            }
            default: {
                return "getShowString参数错误，i ＝ " + i;
            }
        }
    }

    /**
     * 把各家分数重置为初始分数并保存
     */
    public void saveScores() {
        for (int i = 0; i < 4; i++) {
            // Every seat returns to the starting score Main.initialScore, written to records 1
            // to 4.
            players[i].score = Main.initialScore;
            writeRecord("gamedate", "" + Main.initialScore, i + 1);
        }
    }

    /**
     * 删除表项
     * @param recordStoreName
     * @return 
     */
    public boolean deleteStore(String recordStoreName) {
        // Names over 32 characters are turned away before the call. Any exception, such as a store
        // that does not exist, gives false.
        if (recordStoreName.length() > 32) {
            return false;
        }
        try {
            RecordStore.deleteRecordStore(recordStoreName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 表项读取
     * @param recordStoreName
     * @param defaultValue
     * @param id
     * @return 
     */
    public static String readRecord(String recordStoreName, String defaultValue,
            int id) {
        String val = defaultValue;
        RecordStore reStore = null;

        try {
            // The store is created if missing. Record ids start at 1, and a record is read only
            // when the store holds at least id records. A missing record or any exception returns
            // defaultValue. Each record holds one UTF string.
            reStore = RecordStore.openRecordStore(recordStoreName, true);
            if (reStore.getNumRecords() >= id) 
            {
                byte[] recordData = reStore.getRecord(id);
                DataInputStream dis = new DataInputStream(
                        new ByteArrayInputStream(recordData));
                val = dis.readUTF();
            }
            reStore.closeRecordStore();
            reStore = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * 表项写入
     * @param recordStoreName
     * @param content
     * @param id 
     */
    public static void writeRecord(String recordStoreName, String content, int id) {
        RecordStore reStore = null;
        try {
            reStore = RecordStore.openRecordStore(recordStoreName, true);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(content);
            byte[] recordData = bos.toByteArray();
            // An existing id is overwritten. Otherwise addRecord takes the next free id, so the
            // record lands at id only when ids 1 to id - 1 already exist. On first run,
            // loadSettings writes 1 to 4, then 5, 6 and 7, in that order.
            if (reStore.getNumRecords() >= id)
                reStore.setRecord(id, recordData, 0, recordData.length);
            else
                reStore.addRecord(recordData, 0, recordData.length);
            reStore.closeRecordStore();
            reStore = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存音效模式
     */
    public static void saveSoundMode() {
        // Record 5 holds the sound mode as text.
        writeRecord("gamedate", intToString(soundMode), 5);
    }

    /**
     * 保存速度级别
     */
    public static void saveAiLevel() {
        // Record 6 holds the speed level as text.
        writeRecord("gamedate", intToString(aiLevel), 6);
    }

    /**
     * 保存游戏玩法选择
     */
    public static void saveRulesIndex() {
        // Record 7 holds the rules choice as text.
        writeRecord("gamedate", intToString(rulesIndex), 7);
    }

    /**
     * 保存所有分数
     */
    public static void saveAllScores() {
        for (int i = 0; i < 4; i++) {
            // Records 1 to 4 hold the scores of seats 0 to 3.
            writeRecord("gamedate", "" + players[i].score, i + 1);
        }
    }

    /**
     * 读取分数和设置
     */
    public void loadSettings() {
        String str;
        boolean save = false;
        // A missing score resets that seat to Main.initialScore, and all four scores are then
        // saved together. A stored text that fails to parse reads as 0.
        for (int i = 0; i < 4; i++) {
            str = readRecord("gamedate", null, i + 1);
            if (str != null) {
                players[i].score = parseIntValue(str);
            } else {
                players[i].score = Main.initialScore;
                save = true;
            }
        }
        if (save) {
            saveAllScores();
        }

        // Out-of-range values fall back to a default: sound to 1, speed to 4 (range 1 to 5) and
        // rules to 0 (range 0 to 2). A missing value is saved with its default.
        str = readRecord("gamedate", null, 5);
        if (str != null) {
            soundMode = parseIntValue(str);
            if (soundMode < 0 || soundMode > 1) {
                soundMode = 1;
            }
        } else {
            soundMode = 1;
            saveSoundMode();
        }

        str = readRecord("gamedate", null, 6);
        if (str != null) {
            aiLevel = parseIntValue(str);
            if (aiLevel < 1 || aiLevel > 5) {
                aiLevel = 4;
            }
        } else {
            aiLevel = 4;
            saveAiLevel();
        }

        str = readRecord("gamedate", null, 7);
        if (str != null) {
            rulesIndex = parseIntValue(str);
            if (rulesIndex < 0 || rulesIndex > 2) {
                rulesIndex = 0;
            }
            // rulesChoice mirrors rulesIndex, so screen 21 opens on the current rule set.
            GameCanvas.rulesChoice = rulesIndex;
        } else {
            rulesIndex = 0;
            GameCanvas.rulesChoice = rulesIndex;
            saveRulesIndex();
        }
    }

    /**
     * 字符串转整数，失败返回0
     * @param inStr
     * @return 
     */
    static int parseIntValue(String inStr) {
        int iIntValue;
        try {
            // A failed parse gives 0, which cannot be told apart from a stored "0".
            iIntValue = Integer.parseInt(inStr);
        } catch (NumberFormatException nfex) {
            nfex.printStackTrace();
            iIntValue = 0;
        }
        return iIntValue;
    }

    /**
     * 数字转字符串
     * @param number
     * @return 
     */
    public static String intToString(int number) {
        String result = null;
        try {
            result = Integer.toString(number);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 对应发音播放
     * @param id
     * @param seat
     * @param number 
     */
    public void playSound(int id, int seat, int number) {
        // Nothing plays while locked or when soundMode is 0. The pauses after discard, claim and
        // win sounds are skipped too, so turns run faster with sound off.
        if (GameCanvas.isLocked()) {
            return;
        }
        if (soundMode != 0) {
            switch (id) {
                case 501://打牌
                    // For a discard, number is the tile's typeIndex and seat is the voice class
                    // from seatVoices; the other calls pass fixed numbers.
                    soundPlayer.playDiscard(seat, number);
                    sleep(500);
                    break;
                case 2023://展示牌
                    soundPlayer.playEffect(seat, number);
                    break;
                case 505://杠
                    soundPlayer.playKong(seat, number);
                    sleep(1000);
                    break;
                case 504://碰
                    soundPlayer.playPung(seat, number);
                    sleep(1000);
                    break;
                case 503://吃
                    soundPlayer.playChow(seat, number);
                    sleep(1000);
                    break;
                case 507://胡
                    soundPlayer.playWin(seat, number);
                    sleep(1000);
                    break;
                case 2024://掷骰子
                    soundPlayer.playSezi0();
                    break;
                case 2025://掷骰子
                    soundPlayer.playSezi1();
                    break;
                default:
                    break;
            }
        } 
    }


    /**
     * 玩家风牌
     */
    public void setWinds() 
    {
        // The dealer is East, and the winds follow previousSeat from there. With dealer 2, seat 2
        // is East, 1 South, 0 West and 3 North.
        int s = dealerSeat;
        seatWinds[s] = 0;  //东
        s = previousSeat(s);
        seatWinds[s] = 1;  //南
        s = previousSeat(s);
        seatWinds[s] = 2;  //西
        s = previousSeat(s);
        seatWinds[s] = 3;  //北
    }
    
    /**
     * 返回三张牌中牌号最小的一张
     * @param a
     * @param b
     * @param c
     * @return 
     */
    public static Tile lowestTile(Tile a, Tile b, Tile c) 
    {
        // Ties keep the earlier argument: a before b, and b before c.
        Tile lowest = a;
        if (b.number < lowest.number) {
            lowest = b;
        }
        if (c.number < lowest.number) {
            lowest = c;
        }
        return lowest;
    }

    /**
     * 检查人玩家手牌能否自摸或杠
     */
    private void checkAvailableActions()
    {
        // Runs after the tile view, where hand tiles may have been swapped. Win and kong both lead
        // to selectMode 1, and updateSelectableActions puts the cursor on win when both apply.
        boolean wins = isWinningHand(players[0].hand.copy(), null);
        // Both kong checks run even when the hand already wins.
        boolean hasConcealedKong = players[0].collectConcealedKongs();
        boolean hasClaimedKong = players[0].collectClaimedKongs();
        //胡
        if (wins) 
        {
            actionFlags[0][0] = 1;
            computeScores();
            selectMode = 1;
            updateSelectableActions();
        }
        //杠
        if (hasConcealedKong || hasClaimedKong) 
        {
            actionFlags[0][1] = 1;
            computeScores();
            selectMode = 1;
            updateSelectableActions();
        }
        // Tile selection resumes only when neither a win nor a kong is available.
        if (!wins && !hasConcealedKong && !hasClaimedKong) 
        {
            selectMode = 0;
        }
        
        players[0].updateDiscardMarker();
    }
    
    /**
     * 清除选择
     */
    public static void clearSelection() {
        int i;
        Tile t;
        // Only the isHighlighted marks are cleared; selectedTile still points at its tile.
        int tileCount = players[0].hand.size();        
        for (i = 0; i < tileCount; i++) 
        {
            t = (Tile) players[0].hand.elementAt(i);
            if (t.isHighlighted) {
                t.isHighlighted = false;
            }
        }
    }
}
