import java.util.Hashtable;
import java.util.Vector;


/**
 * Player controller; seat 0 is driven through the on-screen choices,
 * the other seats are played automatically.
 * 玩家控制类，0号座位由界面操作，其余座位由电脑自动出牌
 */
public class Player2
 implements Agent
{
    /**
     * Cards in the player's closed (concealed) hand.
     */
    ObjectList hand = new ObjectList();

    /**
     * Cards in the player's exposed (shown) holdings.
     */
    ObjectList exposed = new ObjectList();

    /**
     * Formed meld groups (sets and sequences).
     */
    ObjectList melds = new ObjectList();

    /**
     * Currently selected / chosen tiles.
     */
    ObjectList chosen = new ObjectList();

    /**
     * Cards claimed from other players.
     */
    ObjectList claimed = new ObjectList();

    /**
     * Chow (sequence) sets formed.
     */
    ObjectList chowSets = new ObjectList();

    /**
     * Concealed kongs formed.
     */
    ObjectList concealedKongs = new ObjectList();

    /**
     * Action menu options.
     */
    ObjectList options = new ObjectList();

    /**
     * Current game round / turn index.
     */
    public int turnIndex = 0;

    /**
     * Current activity phase.
     */
    public int phase;

    /**
     * Whether a claim request is pending.
     */
    public boolean claimPending = false;

    /**
     * Whether cards were exposed during this turn.
     */
    public boolean exposedThisTurn = false;

    /**
     * Whether a discard is pending.
     */
    public boolean discardPending = false;

    /**
     * Seat index for this player.
     */
    int seat;

    /**
     * Number of concealed kongs formed.
     */
    public int concealedKongCount = 0;

    /**
     * Number of chows formed.
     */
    public int chowCount = 0;

    /**
     * Points held, and the points this hand moved (per hand).
     */
    public int score;
    public int scoreChange = 0;

    /**
     * Whether incoming messages are handled.
     */
    boolean active;

    /**
     * Candidate chow sequences found for a tile.
     */
    public Tile[][] sequenceCandidates;
    private int[] groupScores;
    private int[] bestGains;
    private boolean[] scoreDirty;
    private ObjectList sequenceBest = new ObjectList();
    private ObjectList sequenceWork = new ObjectList();
    private ObjectList tmpA = new ObjectList();
    private ObjectList tmpB = new ObjectList();
    private Tile[] bestDiscards;

    private Thread worker;

    private GameEvent pendingMessage;

    private Object lock = new Object();

    /**
     * Creates the player for the given seat.
     * 构造参数为座位号，0号座位由界面操作
     * @param seat seat index
     */
    Player2(int seat)
    {
        concealedKongCount = 0;
        chowCount = 0;
        turnIndex = 0;
        exposedThisTurn = false;
        claimPending = false;
        this.seat = seat;
        active = true;
    }

    /**
     * Processes a game message.
     * 处理游戏消息
     */
    public synchronized void handleMessage()
    {
        try{
        // The non-short-circuit & evaluates both sides; the result matches &&, since both are
        // plain reads.
        if (active & pendingMessage != null)
        {
            switch (pendingMessage.code)
            {
            case 601://发牌消息
                // Only seats other than 0 discard on their own after the deal.
                if (seat != 0)
                {
                    pause(100L);
                    GameCanvas.refresh();
                    discard(chooseDiscard());
                }
                break;
            case 602://摸牌消息
                CardGameThread.clearActions();
                CardGameThread.selectMode = 0;
                if (!takeHand(pendingMessage.hand))
                {
                    CardGameThread.actingSeat = seat;
                    CardGameThread.playSeat = seat;
                    boolean wins = CardGameThread.isWinningHand(hand.copy(), null);
                    // collectConcealedKongs clears options before filling it, and
                    // collectClaimedKongs only appends, so this call order is what lets both kinds
                    // of offer sit in options together.
                    boolean hasConcealedKong = collectConcealedKongs();
                    boolean hasClaimedKong = collectClaimedKongs();
                    if (seat == 0)
                    {
                        if (wins)
                        {
                            CardGameThread.actionFlags[0][0] = 1;
                            CardGameThread.computeScores();
                            CardGameThread.selectMode = 1;
                            CardGameThread.updateSelectableActions();
                        }
                        if (hasConcealedKong || hasClaimedKong)
                        {
                            CardGameThread.actionFlags[0][1] = 1;
                            CardGameThread.computeScores();
                            CardGameThread.selectMode = 1;
                            CardGameThread.updateSelectableActions();
                        }
                        if (!wins && !hasConcealedKong && !hasClaimedKong)
                            CardGameThread.selectMode = 0;
                        updateDiscardMarker();
                    } else//机器旗手摸牌后的处理
                    {
                        if (wins)
                        {
                            if (canWinNow(null))
                            {
                                // The break skips the discard below; the queued 507 event with
                                // claimType 2 decides what follows.
                                declareWin(null, 2);
                                break;
                            }
                            // The delay shrinks 200 ms per aiLevel, so level 0 waits 1100 ms and
                            // level 2 waits 700 ms.
                            pause(1100 - CardGameThread.aiLevel * 200);//机器旗手的反应时间
                            GameCanvas.refresh();
                            discard(chooseDiscard());//机器旗手自摸后进行出牌
                        } else
                        if (hasConcealedKong || hasClaimedKong)
                        {
                            // This takes only the first offer. With four alike in hand it comes
                            // from collectConcealedKongs, otherwise from collectClaimedKongs.
                            Tile card2 = cardAt(0);
                            int i = typeAt(0);
                            if (canKongNow(card2))
                            {
                                kong(card2, i);
                                break;
                            }
                            pause(1100 - CardGameThread.aiLevel * 200);
                            GameCanvas.refresh();
                            discard(chooseDiscard());
                        } else//机器旗手在正常摸牌之后出牌Z
                        {
                            pause(1100 - CardGameThread.aiLevel * 200);//机器旗手的反应时间
                            GameCanvas.refresh();
                            discard(chooseDiscard());
                        }
                    }
                } else
                {
                    // The exposed-count ending is scored by the seat recorded in flowerSeat,
                    // using the last dealt tile.
                    CardGameThread.players[CardGameThread.flowerSeat].endHand((Tile)pendingMessage.hand.lastElement(), CardGameThread.flowerEnding, CardGameThread.flowerOpponent);
                }
                break;
			case 609:
                if (seat == 0)
                {
                    CardGameThread.updateSelectableActions();
                    CardGameThread.selectMode = 1;
                    CardGameThread.clearSelection();
                } else
                {
                    checkClaim();
                }
                break;
            }
        }
        // The message is cleared even when inactive, so a dropped event is not replayed. If a step
        // throws, the exception is only printed and pendingMessage keeps the event.
        pendingMessage = null;
        } catch (Exception e) {
                        e.printStackTrace();
            }
    }

    /**
     * Selects the best card to discard.
     * 选择要弃牌
     * @return
     */
    public Tile chooseDiscard()
    {
        // Each group holds one tile type. Any group with a single tile is thrown first, searching
        // from the highest group index down.
        ObjectList groups[] = CardGameThread.groupByType(hand);
        Tile choice = null;
        bestDiscards = new Tile[3];
        bestGains = new int[3];
        scoreDirty = new boolean[3];
        groupScores = new int[3];
        // With flowersEnabled set, group 9 is not checked for a lone tile.
        for(int j = CardGameThread.flowersEnabled ? 8 : 9; j >= 0; j--)
        {
            if(groups[j].size() == 1)
                return (Tile) groups[j].firstElement();
        }

        for(int i = 0; i < 3; i++)
            if(!groups[i].isEmpty())
            {
                groupScores[i] = scoreList(groups[i], true);
                scoreDirty[i] = true;
            }

        // This tries removing each tile of a suit group. The gain is the drop in score, and the
        // tile whose removal lowers it most becomes that group's candidate.
        for(int k = 0; k < 3; k++)
            if(scoreDirty[k])
            {
                scoreDirty[k] = false;
                groupScores[k] = scoreList(groups[k], true);
                bestGains[k] = -10000;
                for(int l = 0; l < groups[k].size(); l++)
                {
                    ObjectList objectlist = groups[k].copy();
                    objectlist.removeElementAt(l);
                    int gain = groupScores[k] - scoreList(objectlist, true);
                    if(gain > bestGains[k])
                    {
                        bestGains[k] = gain;
                        bestDiscards[k] = (Tile) groups[k].elementAt(l);
                    }
                }
            }

        // This picks the group with the largest gain. If no suit group has tiles, bestGroup stays
        // -1 and the last hand tile is thrown.
        int bestGain = -10000;
        int bestGroup = -1;
        for(int g = 0; g < 3; g++)
            if(bestGains[g] > bestGain)
            {
                bestGain = bestGains[g];
                bestGroup = g;
            }

        if(bestGroup != -1)
        {
            choice = bestDiscards[bestGroup];
            bestDiscards[bestGroup] = null;
            scoreDirty[bestGroup] = true;
        }
        if(choice == null)
            choice = (Tile) hand.lastElement();
        return choice;
    }

    /**
     * Scores a card list based on potential melds.
     * @param objectlist
     * @param flag
     * @return
     */
    private int scoreList(ObjectList objectlist, boolean flag)
    {
        // The score is the number of tiles left outside melds times 100, minus adjacency. Lower
        // means closer to complete. With flag false only the leftover count is returned.
        if(objectlist.size() == 0)
            return 0;
        objectlist = objectlist.copy();
        int i = 0;
        Tile card = (Tile)objectlist.firstElement();
        if(card.kind <= 3)
        {
            // sequenceBest and sequenceWork are shared fields, so no other scoreList or
            // collectSequences call may run while this one is in progress.
            sequenceBest = null;
            sequenceWork = new ObjectList();
            collectSequences(objectlist);
            if(sequenceBest != null)
            {
                i = sequenceBest.size();
                objectlist = sequenceBest.copy();
            }
        } else
        if(objectlist.size() < 3)
            i = objectlist.size();
        if(!flag)
            return i;
        int j = i * 100;
        if(card.kind <= 3)
            j -= adjacencyScore(objectlist);
        return j;
    }

    /**
     * 调用方法：sequenceBest = null;
     * 排列组合实现：遍可以成的序列的最优解
     * @param objectlist    需要计算的元素表（在第一次调用该方法时候，参数是手牌）
     */
    private void collectSequences(ObjectList objectlist)
    {
        if(objectlist.size() < 3)
        {
            for(int i = 0; i < objectlist.size(); i++)
                sequenceWork.addElement(objectlist.elementAt(i));

            if(sequenceBest == null)
                sequenceBest = sequenceWork.copy();
            else
            if(sequenceWork.size() < sequenceBest.size())
                sequenceBest = sequenceWork.copy();
            // This undoes the leftovers added at this leaf, keeping sequenceWork balanced for the
            // caller.
            for(int j = 0; j < objectlist.size(); j++)
                sequenceWork.removeElement(sequenceWork.lastElement());

            return;
        }
        ObjectList objectlist1 = objectlist.copy();//复制objectlist的元素
        sequenceWork.addElement(objectlist1.firstElement());//将元素表中的第一元素取出
        objectlist1.removeElementAt(0);//取出第一的元素
        collectSequences(objectlist1);
        // This pops the tile pushed above, so the other branches start from the same work list.
        sequenceWork.removeElementAt(sequenceWork.size() - 1);
        ObjectList objectlist2 = CardGameThread.removeFirstMeld(objectlist);
        // A branch is followed only if exactly three tiles were taken out.
        if(objectlist2.size() == objectlist.size() - 3)
            collectSequences(objectlist2);
        objectlist2 = CardGameThread.removeSequence(objectlist);
        if(objectlist2.size() == objectlist.size() - 3)
            collectSequences(objectlist2);
    }

    /**
     * 计算手牌的连缀分值
     * @param objectlist
     * @return
     */
    private int adjacencyScore(ObjectList objectlist)
    {
        int i = 0;
        for(int j = 0; j < objectlist.size(); j++)
        {
            if(j != 0)
                i += pairScore((Tile)objectlist.elementAt(j - 1), (Tile)objectlist.elementAt(j));
            if(j != objectlist.size() - 1)
                i += pairScore((Tile)objectlist.elementAt(j), (Tile)objectlist.elementAt(j + 1));
        }

        return i;
    }

    /**
     * 比较两个Card的关联程度，关联程度越大，价值越高
     * @param card
     * @param card1
     * @return
     */
    private int pairScore(Tile card, Tile card1)
    {
        if(card1.rank == card.rank + 2)
            return 10;
        if(card1.rank == card.rank + 1)
            return card.rank != 1 && card1.rank != 9 ? 60 : 20;
        return card1.rank != card.rank ? 0 : 60;
    }

    /**
     * 比较两个列表的总体分值和连缀分值，sequenceList2的分值如果更低，那么返回true
     * @param sequenceList1
     * @param sequenceList2
     * @return
     */
    private boolean isBetter(ObjectList sequenceList1, ObjectList sequenceList2)
    {
        int i = scoreList(sequenceList1, false);
        int j = scoreList(sequenceList2, false);
        if(j < i)
            return true;
        i = scoreList(sequenceList1, true);
        j = scoreList(sequenceList2, true);
        if(j < i)
            return true;
        else
            return false;
    }

    /**
     * Determines if the player can claim a card for a Pung.
     * 能否碰
     * @param card
     * @return
     */
    public boolean canPung(Tile card)
    {
        if(CardGameThread.lockSeat != -1)
            return false;
        Vector vector = CardGameThread.collectSequence(hand, card, 0);
        if(vector.size() < 2)
            return false;
        else
            return true;
    }

    /**
     * Determines if the player can claim a card for a Chow.
     * @param card
     * @return
     */
    public boolean canChow(Tile card)
    {
        if(CardGameThread.lockSeat != -1)
            return false;
        Tile sequences[][] = findSequences(card);
        if(sequences[0] == null && sequences[1] == null && sequences[2] == null)
            return false;
        else
            return true;
    }

    /**
     * 寻找可以成为顺的牌
     * Finds all possible sequences that can be formed with the given card.
     *
     * @param card The reference card.
     * @return     A table of possible sequences.
     */
    protected Tile[][] findSequences(Tile card)
    {
        Tile sequences[][] = new Tile[3][];
        if(card == null)
            return sequences;
        if(card.kind > 3)
            return sequences;
        int i = card.kind;
        int j = card.rank;
        ObjectList objectlist = CardGameThread.filterMatching(hand, card);
        Tile card1 = CardGameThread.findTile(objectlist, i, j - 2);
        Tile card2 = CardGameThread.findTile(objectlist, i, j - 1);
        Tile card3 = CardGameThread.findTile(objectlist, i, j + 1);
        Tile card4 = CardGameThread.findTile(objectlist, i, j + 2);
        if(card1 != null && card2 != null)
            sequences[0] = new Tile[] {
                card, card1, card2
            };
        if(card2 != null && card3 != null)
            sequences[1] = new Tile[] {
                card, card2, card3
            };
        if(card3 != null && card4 != null)
            sequences[2] = new Tile[] {
                card, card3, card4
            };
        // chowAt and findBestSequence read sequenceCandidates, so findSequences must run first for
        // the same tile.
        sequenceCandidates = sequences;
        return sequences;
    }

    protected Tile findCard(int i, int j)
    {
        return findCardIn(hand, i, j);
    }

    /**
     * 寻找牌
     * @param objectlist
     * @param i
     * @param j
     * @return
     */
    protected Tile findCardIn(ObjectList objectlist, int i, int j)
    {
        for(int k = 0; k < objectlist.size(); k++)
        {
            Tile card = (Tile)objectlist.elementAt(k);
            // Selected cards are skipped, and matching is on category and rank.
            if(!card.isSelected && card.category == i && card.rank == j)
                return card;
        }

        return null;
    }

    /**
     * 能否明杠
     * Determines if the player can claim a card for a Kong.
     *
     * @param card
     * @return
     */
    public boolean canKong(Tile card)
    {
        options.removeAllElements();
        Vector vector = CardGameThread.collectSequence(hand, card, 0);
        if(vector.size() < 3)
            return false;
        chosen.removeAllElements();
        for(int i = 0; i < vector.size(); i++)
        {
            Tile card1 = (Tile)vector.elementAt(i);
            chosen.addElement(card1);
        }

        options.addElement(CardGameThread.buildMessage(1, card));
        return true;
    }

    /**
     * 能否补杠
     * @return
     */
    public boolean collectClaimedKongs()
    {
        int i = claimed.size();
        for(int j = 0; j < i; j++)
        {
            Tile card = (Tile)claimed.elementAt(j);
            if(findCardIn(hand, card.category, card.rank) != null)
                options.addElement(CardGameThread.buildMessage(3, card));
        }

        return options.size() > 0;
    }

    /**
     * 能否暗杠
     * @return
     */
    public boolean collectConcealedKongs()
    {
        options.removeAllElements();
        ObjectList objectlist = hand.copy();
        CardGameThread.sortHand(objectlist);
        int i = objectlist.size();
        for(int j = 0; j < i; j++)
        {
            Tile card = (Tile)objectlist.elementAt(j);
            // The search starts after position j in the sorted copy, so each offer needs three
            // further matches.
            if(CardGameThread.collectSequence(objectlist, card, j + 1).size() >= 3)
                options.addElement(CardGameThread.buildMessage(2, card));
        }

        return options.size() > 0;
    }

    /**
     * Handles receiving cards from the dealer or drawing.
     * 摸牌
     * @param tlist
     * @return 返回boolean类型，该玩家是否在当前被摸的牌下胡牌。如果胡牌则玩家的检查这一轮的杠碰缀
     */
    public boolean takeHand(ObjectList tlist)
    {
        int len = tlist.size();
        for(int i = 0; i < len; i++)
        {
            Tile card = (Tile)tlist.elementAt(i);
            // Flower tiles never enter the hand. They go to exposed, and their count drives
            // checkWinStatus.
            if(card.isFlower())
            {
                exposed.addElement(card);
                if(seat == 0)
                    Main.controller.showClaimedTile(card);
                exposedThisTurn = true;
                continue;
            }
            hand.addElement(card);
        }

        // The exposed-count check runs only for deals of more than one tile. A true result ends
        // the hand instead of starting a normal turn.
        if(tlist.size() > 1 && checkWinStatus())
        {
            // For type 5 the last dealt non-flower tile is taken back out of the hand. endHand
            // adds the tile again once the hand size is 1 mod 3, so it is counted once.
            if(CardGameThread.flowerEnding == 5)
            {
                Tile card1 = (Tile)tlist.lastElement();
                if(!card1.isFlower())
                    hand.removeElement(card1);
            }
            return true;
        }
        return false;
    }

    /**
     * Executes a discard action.
     * 出牌
     * @param card
     */
    public void discard(Tile card)
    {
        discardPending = true;
        claimPending = false;
        exposedThisTurn = false;
        hand.removeElement(card);
        CardGameThread.sortHand(hand);
        GameEvent msg = new GameEvent();
        msg.tile = card;
        msg.code = 501;
        msg.fromSeat = seat;
        CardGameThread.enqueueEvent(msg);
    }

	/**
     * Claims the discard for a pung.
	 * 碰牌
	 */
    public void pung(Tile card)
    {
        GameEvent msg = new GameEvent();
        msg.tile = card;
        msg.code = 504;
        msg.fromSeat = seat;
        CardGameThread.enqueueEvent(msg);
    }

    public void chow(Tile card, int i)
    {
        GameEvent msg = new GameEvent();
        msg.tile = card;
        msg.code = 503;
        msg.fromSeat = seat;
        msg.claimType = i;
        CardGameThread.enqueueEvent(msg);
    }

    public void declareWin(Tile card, int i)
    {
        GameEvent msg = new GameEvent();
        msg.tile = card;
        msg.code = 507;
        msg.fromSeat = seat;
        msg.claimType = i;
        CardGameThread.enqueueEvent(msg);
    }

    public void pass(Tile card)
    {
        GameEvent msg = new GameEvent();
        msg.tile = card;
        msg.code = 506;
        msg.fromSeat = seat;
        CardGameThread.enqueueEvent(msg);
    }

    public void kong(Tile card, int i)
    {
        GameEvent msg = new GameEvent();
        msg.tile = card;
        msg.code = 505;
        msg.fromSeat = seat;
        msg.claimType = i;
        CardGameThread.enqueueEvent(msg);
    }

    /**
     * Handles incoming messages.
     * 检查是否缀，槓，碰
     * @param event
     */
    public synchronized void onMessage(GameEvent event)
    {
        pendingMessage = event;
        handleMessage();
    }

    /**
     * 暂停线程
     */
    private void pause(long l)
    {
        try
        {
            Main.controller.canvas.repaint();//repaint,serviceRepaints一起使用刷新
            Main.controller.canvas.serviceRepaints();
            Main.controller.sleep(l);
            return;
        }
        catch(Exception exception)
        {
        }
    }

    /**
     * Claims a card, taking two matching tiles from the hand.
     * @param card
     */
    public void claimPung(Tile card)
    {
        CardGameThread.pendingTile = null;
        setPhase(2);
        Vector vector = new ObjectList();
        int i = 0;
        for(int j = 0; j < hand.size(); j++)
        {
            Tile card1 = (Tile)hand.elementAt(j);
            if(card1.isSameTile(card))
            {
                // j is stepped back after each removal so the next tile is not skipped. At most
                // two tiles leave the hand.
                hand.removeElementAt(j);
                vector.addElement(card1);
                j--;
                i++;
                if(i >= 2)
                    break;
            }
        }

        vector.addElement(card);
        melds.addElement(vector);
        updateDiscardMarker();
        CardGameThread.clearActions();
        // The claimed tile is remembered so collectClaimedKongs can later offer type 3 when a
        // fourth copy is in the hand.
        claimed.addElement(card);
    }

    /**
     * Handles cursor phase changes and claims cards based on the action type.
     *
     * @param card
     * @param i  1:打出的牌加手牌凑成四张 2：手牌四张一样 3,补杠
     */
    public void claimKong(Tile card, int i)
    {
        claimPending = true;
        CardGameThread.pendingTile = null;
        setPhase(1);
        Vector vector = new ObjectList();
        // Type 1 is the claimed tile plus up to three hand tiles. Type 2 is four hand tiles,
        // marked isKong. Type 3 adds the tile to the meld whose first tile matches.
        if(i == 1)
        {
            vector.addElement(card);
            for(int j = 0; j < hand.size(); j++)
            {
                Tile card1 = (Tile)hand.elementAt(j);
                if(card1.isSameTile(card))
                {
                    vector.addElement(card1);
                    hand.removeElementAt(j);
                    j--;
                    if(vector.size() == 4)
                        break;
                }
            }
            melds.addElement(vector);
        } else
        if(i == 2)
        {
            for(int k = 0; k < hand.size(); k++)
            {
                Tile card2 = (Tile)hand.elementAt(k);
                if(card2.isSameTile(card))
                {
                    vector.addElement(card2);
                    card2.isKong = true;
                    hand.removeElement(card2);
                    k--;
                    if(vector.size() == 4)
                        break;
                }
            }

            melds.addElement(vector);
            concealedKongs.addElement(card);
            concealedKongCount++;
        } else
        if(i == 3)//补杠
        {
            for(int l = 0; l < melds.size(); l++)
            {
                Vector vector1 = (ObjectList)melds.elementAt(l);
                Tile card3 = (Tile)vector1.firstElement();
                if(card3.isSameTile(card))
                {
                    vector1.addElement(card);
                    break;
                }
            }

            for(int i1 = 0; i1 < claimed.size(); i1++)
            {
                Tile card4 = (Tile)claimed.elementAt(i1);
                if(card4.isSameTile(card))
                {
                    claimed.removeElementAt(i1);
                    break;
                }
            }

            for(int j1 = 0; j1 < hand.size(); j1++)
            {
                Tile card5 = (Tile)hand.elementAt(j1);
                if(card5.isSameTile(card))
                {
                    hand.removeElementAt(j1);
                    break;
                }
            }

        }
        updateDiscardMarker();
        CardGameThread.clearActions();
    }

    /**
     * Claims a specific Chow sequence.
     *
     * @param card The tile to claim.
     * @param variant Index of the Chow sequence option.
     */
    public void chowAt(Tile card, int variant)
    {
        setPhase(3);
        // Slot 0 of each candidate is the claimed tile, and slots 1 and 2 come from the hand.
        Tile card1 = sequenceCandidates[variant][1];
        Tile card2 = sequenceCandidates[variant][2];
        for(int i = 0; i < hand.size(); i++)
        {
            Tile card3 = (Tile)hand.elementAt(i);
            // Tile numbers are unique, so only the two partner tiles themselves are removed.
            if(card3.number == card1.number || card3.number == card2.number)
            {
                hand.removeElementAt(i);
                i--;
            }
        }

        chowCount++;
        Vector vector = new ObjectList();
        vector.addElement(card1);
        vector.addElement(card);
        vector.addElement(card2);
        // chowSets stores only the lowest tile of the run; melds keeps all three in the order
        // partner, claimed, partner.
        chowSets.addElement(CardGameThread.lowestTile(card1, card, card2));
        melds.addElement(vector);
        updateDiscardMarker();
        CardGameThread.clearActions();
    }

    /**
     * Ends the hand for this player and counts the fans.
     *
     * @param card The claimed or drawn tile.
     * @param i    Claim type.
     * @param opponentSeat The seat whose tile or flower completes the ending, or -1.
     */
    public void endHand(Tile card, int i, int opponentSeat)
    {
        CardGameThread.drawGame = true;
        setPhase(0);
        CardGameThread.roundEnded = false;
        CardGameThread.targetSeat = this.seat;

        boolean win = true;
        // Only the exposed-count endings (4, 5, 6) test the hand; every other claim type is scored
        // as a win.
        if(i == 5 || i == 6 || i == 4)
        {
            Main.controller.playSound(507, CardGameThread.seatVoices[this.seat], 37);
            win = CardGameThread.isWinningHand(hand.copy(), card);
        }
        GameCanvas.tick = 0;
        Main.controller.fanCounter = new FanCounter(win, this.seat, i, opponentSeat, card);//计算该玩家之前的牌面
        Main.controller.fanCounter.countFans();//计算胡牌的fan数
        Main.controller.fanCounter.printFans();

        //自摸后将跳张加入牌面
        if(card != null && hand.size() % 3 == 1)
            hand.addElement(card);
        GameCanvas.soundId = 37;
        CardGameThread.drawGame = true;
        CardGameThread.cursorSeat = -1;
        CardGameThread.playingSeat = -1;
        CardGameThread.clearSelection();
    }

    /**
     * The hand must not be empty: lastElement on an empty Vector throws NoSuchElementException.
     */
    public void updateDiscardMarker()
    {
        if(seat == 0)
        {
            if(CardGameThread.selectedTile != null)
            {
                CardGameThread.selectedTile.isHighlighted = false;
                CardGameThread.selectedTile = null;
            }
            CardGameThread.selectedTile = (Tile)hand.lastElement();
            CardGameThread.selectedTile.isHighlighted = true;
        }
    }

    private void checkClaim()
    {
        boolean flag = false;
        // Actions are tried in index order 0 to 3 and the first that succeeds is sent; if none
        // succeeds, the tile is passed.
        for(int i = 0; i < 4; i++)
        {
            if(CardGameThread.actionFlags[seat][i] != 1)
                continue;
            flag = tryClaim(pendingMessage.tile, i);
            if(flag)
                break;
        }

        if(!flag)
            pass(pendingMessage.tile);
    }

    /**
     * 电脑旗手尝试缀，碰，杠
     * @param card
     * @param i
     * @return
     */
    private boolean tryClaim(Tile card, int i)
    {
        if(i == 0 && canWinNow(card))
        {

            pause(300L);
            // The option is 3 for an open tile and 1 otherwise.
            declareWin(pendingMessage.tile, card.fromKong ? 3 : 1);
            return true;
        }
        //杠
        if(i == 1 && canKongNow(card))
        {
            pause(300L);
            kong(pendingMessage.tile, 1);
            return true;
        }
        //碰
        if(i == 2 && pungImproves(card))
        {
            pause(300L);
            pung(pendingMessage.tile);
            return true;
        }
        //吃
        if(i == 3)
        {
            int j = findBestSequence(card);
            if(j != -1)
            {
                pause(300L);
                chow(pendingMessage.tile, j);
                return true;
            }
        }
        return false;
    }

    /**
     * sequenceCandidates must already be filled by findSequences. This returns the candidate whose
     * removal most improves the hand, or -1 when none does.
     */
    private int findBestSequence(Tile card)
    {
        chosen.removeAllElements();
        ObjectList objectlist = CardGameThread.filterMatching(hand, card);
        ObjectList objectlist1 = objectlist;
        Tile sequences[][] = sequenceCandidates;
        int i = -1;
        for(int j = 0; j < 3; j++)
        {
            if(sequences[j] == null)
                continue;
            ObjectList objectlist2 = objectlist.copy();
            objectlist2.removeElement(sequences[j][1]);
            objectlist2.removeElement(sequences[j][2]);
            if(isBetter(objectlist1, objectlist2))
            {
                i = j;
                objectlist1 = objectlist2;
                chosen = new ObjectList();
                chosen.addElement(sequences[j][1]);
                chosen.addElement(sequences[j][2]);
            }
        }

        if(objectlist1 != objectlist)
            return i;
        else
            return -1;
    }

    /**
     * This is true when dropping the collected matches improves the hand; the matches are then
     * kept in chosen.
     */
    private boolean pungImproves(Tile card)
    {
        ObjectList objectlist = CardGameThread.collectSequence(hand, card, 0);
        ObjectList objectlist1 = CardGameThread.filterMatching(hand, card);
        ObjectList objectlist2 = objectlist1.copy();
        objectlist2 = objectlist2.subtract(objectlist);
        if(isBetter(objectlist1, objectlist2))
        {
            chosen = objectlist;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 能否胡
     * @param card
     * @return
     */
    private boolean canWinNow(Tile card)
    {
        return GameCanvas.inputEnabled;
    }

    /**
     * 能否杠
     * @param card
     * @return
     */
    private boolean canKongNow(Tile card)
    {
        return true;
    }

    /*
    * Returns the message type at the given index.
    *
    * @param  i The index of the message in the options list.
    * @return The message type.
    */
    public int typeAt(int i)
    {
        // There is no bounds check here, unlike cardAt; the index must be below options.size().
        Hashtable hashtable = (Hashtable)options.elementAt(i);
        return ((Integer)hashtable.get("type")).intValue();
    }

    /**
     * 获取消息的类型
     * @param card
     * @return
     */
    public int typeOf(Tile card)
    {
        int i = 0;
        int j = options.size();
        // There is no break, so the last offer with the same number decides the type; with none it
        // is 0.
        for(int k = 0; k < j; k++)
            if(cardAt(k).number == card.number)
                i = typeAt(k);

        return i;
    }

    /*
    * Returns the message card at the given index.
    *
    * @param  i The index of the message in the options list.
    * @return The message card.
    */
    public Tile cardAt(int i)
    {
        if(!options.isEmpty() && i < options.size())
        {
            Hashtable hashtable = (Hashtable)options.elementAt(i);
            return (Tile)hashtable.get("card");
        } else
        {
            return null;
        }
    }

    /**
     * 设置阶段（设置）
     * @param i
     */
    public void setPhase(int i)
    {
        CardGameThread.pendingTile = null;
        CardGameThread.playingSeat = -1;
        CardGameThread.cursorSeat = seat;
        CardGameThread.tileCursor = i;
        pause(500L);
        CardGameThread.cursorSeat = -1;
        CardGameThread.tileCursor = -1;
    }

    public void reset()
    {
        // Once the game is over, the hand state is kept as it is.
        if(GameCanvas.isGameOver())
            return;
        exposedThisTurn = false;
        claimPending = false;
        discardPending = false;
        turnIndex = 0;
        concealedKongCount = 0;
        chowCount = 0;
        scoreChange = 0;
        hand.removeAllElements();
        exposed.removeAllElements();
        melds.removeAllElements();
        chosen.removeAllElements();
        claimed.removeAllElements();
        chowSets.removeAllElements();
        concealedKongs.removeAllElements();
        options.removeAllElements();
        sequenceBest.removeAllElements();
        sequenceWork.removeAllElements();
        tmpA.removeAllElements();
        tmpB.removeAllElements();
    }

    /**
     * 根据露出的牌数检查是否直接结束本局:
     * 1.自己露出8张;
     * 2.自己露出7张，另一家露出1张;
     * 3.自己露出1张，另一家露出7张。
     * 满足时记录相关座位和类型。
     * @return  满足条件返回true， 其它返回false
     */
    private boolean checkWinStatus()
    {
        int i = exposed.size();
        if(i == 8)
        {
            // The claim types set here are read by endHand: 4 means this seat exposed 8, 6 means
            // this seat exposed 7 and seat j exposed 1, 5 means this seat exposed 1 and seat k
            // exposed 7.
            CardGameThread.flowerSeat = seat;
            CardGameThread.flowerOpponent = -1;
            CardGameThread.flowerEnding = 4;
            return true;
        }
        if(i == 7)
        {
            for(int j = 0; j < 4; j++)
            {
                if(j == seat)
                    continue;
                if(CardGameThread.players[j].exposed.size() == 1)
                {
                    CardGameThread.flowerSeat = seat;
                    CardGameThread.flowerOpponent = j;
                    CardGameThread.flowerEnding = 6;
                    return true;
                }
            }

            return false;
        }
        if(i == 1)
        {
            for(int k = 0; k < 4; k++)
            {
                if(k == seat)
                    continue;
                if(CardGameThread.players[k].exposed.size() == 7)
                {
                    CardGameThread.flowerSeat = k;
                    CardGameThread.flowerOpponent = seat;
                    CardGameThread.flowerEnding = 5;
                    return true;
                }
            }

            return false;
        }
        return false;
    }
}
